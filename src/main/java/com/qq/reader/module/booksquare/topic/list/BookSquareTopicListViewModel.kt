/*
 * Loads the paged topic list. loadLiveData turns the load signal into a page number and a cache
 * type, builds the request URL and hands it to Zebra. BookSquareTopicListViewBindItemBuilder turns
 * each response into one card per topic. pageNum persists between calls, so a load-more depends on
 * earlier loads.
 */
package com.qq.reader.module.booksquare.topic.list

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.OldServerUrl
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.ixlefen.baseutil.appendParam
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class BookSquareTopicListViewModel : BasePageFrameViewModel() {

  private var pageNum = 1

  override fun loadLiveData(params: Bundle): ZebraLiveData {
    val loadSignal = LoadSignal.getSignal(params)
    var cacheType = 0
    // Signal 0 also sets cache type 4, signal 1 refetches page 1 without caching, and signal 2
    // advances the page (page 1 plus two load-mores gives page 3); any other signal keeps the
    // page.
    when (loadSignal) {
      0 -> {
        cacheType = 4
        pageNum = 1
      }
      1 -> {
        pageNum = 1
      }
      2 -> {
        pageNum += 1
      }
    }
    // For example, page 2 appends pageNum=2 and showType=1 to the list path.
    val url = (OldServerUrl.BOOK_SQUARE_SERVER_URL + "bookshortage/topic/list").appendParam(
        "pageNum", pageNum.toString()
    ).appendParam("showType", "1")
    return Zebra.with(BookSquareTopicListNetResponse::class.java).apply {
      url(url)
      itemBuilder(BookSquareTopicListViewBindItemBuilder())
      cache(cacheType) {
        expiryTime(it)
      }
    }.load(loadSignal)
  }

  class BookSquareTopicListViewBindItemBuilder :
      IViewBindItemBuilder<BookSquareTopicListNetResponse> {

    override fun buildViewBindItem(netResponse: BookSquareTopicListNetResponse): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
      return arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {
        // A null topicList yields an empty item list.
        netResponse.topicList?.forEach {
          add(BookSquareTopicListItemView(it))
        }
      }
    }
  }

  companion object {

    /**
     * Long.MAX_VALUE gives cached responses the largest possible expiry time.
     */
    private fun expiryTime(netResponse: BookSquareTopicListNetResponse): Long {
      return Long.MAX_VALUE
    }
  }
}
