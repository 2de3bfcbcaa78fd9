/*
 * Builds the request for one page of topics and turns the response into list rows. loadLiveData
 * reads the load signal to reset or advance the page counter, then appends pageNum and, when
 * present, showType to the server URL. Zebra loads that URL, caching the first load with an expiry
 * that never passes. Unlike the post list, this list sends no cursor and checks no bookshelf
 * state.
 */
package com.qq.reader.module.booksquare.mine

import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.OldServerUrl
import com.qq.reader.module.booksquare.topic.list.BookSquareTopicListItemView
import com.qq.reader.module.booksquare.topic.list.BookSquareTopicListNetResponse
import com.qq.reader.pageframe.BasePageFrameViewModel
import com.qq.reader.pageframe.define.LoadSignal
import com.ixlefen.baseutil.appendParam
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.Zebra
import com.ixlefen.reader.zebra.ZebraLiveData
import com.ixlefen.reader.zebra.inter.IGetExpiredTime
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class BookSquareMineTopicListViewModel : BasePageFrameViewModel() {

    companion object

    class BookSquareTopicListViewBindItemBuilder : IViewBindItemBuilder<BookSquareTopicListNetResponse> {

        override fun buildViewBindItem(data: BookSquareTopicListNetResponse): MutableList<BaseViewBindItem<out Any, out RecyclerView.ViewHolder>> {
            return mutableListOf<BaseViewBindItem<out Any, out RecyclerView.ViewHolder>>().apply {
                // A null or empty topicList gives no rows; otherwise there is one row per topic,
                // in order.
                data.topicList?.forEach {
                    add(BookSquareTopicListItemView(it))
                }
            }
        }

    }

    /**
     * One-based page counter, sent as pageNum. It is reset on first load and on refresh, and goes
     * up on load more.
     */
    private var pageNum = 1
    var showType: String? = null
        private set


    override fun loadLiveData(params: Bundle): ZebraLiveData {
        val signal = LoadSignal.getSignal(params)
        // Zebra cache mode: 4 on first load, 0 for every other signal.
        var cacheData = 0
        // 0: first load, 1: refresh, 2: load more
        when (signal) {
            0 -> {
                pageNum = 1
                cacheData = 4
            }
            1 -> {
                pageNum = 1
            }
            2 -> {
                // For example, page 3 becomes page 4; a signal other than 0, 1 or 2 leaves pageNum
                // unchanged.
                pageNum++
            }
        }

        var url = (OldServerUrl.BOOK_SQUARE_SERVER + "bookshortage/topic/list").appendParam("pageNum", pageNum.toString())
        // Read again on every call, so a Bundle without showType clears the stored value and drops
        // the parameter.
        showType = params.getString("showType")
        if (!TextUtils.isEmpty(showType)) {
            url = url.appendParam("showType", showType!!)
        }

        val builder: Zebra<BookSquareTopicListNetResponse> = Zebra.with(BookSquareTopicListNetResponse::class.java)
        builder.url(url)
        builder.itemBuilder(BookSquareTopicListViewBindItemBuilder())
        builder.cache(cacheData, getNeverExpiredTime)
        return builder.load(signal)

    }

    /**
     * Expiry callback that returns Long.MAX_VALUE for every response.
     */
    private val getNeverExpiredTime: IGetExpiredTime<BookSquareTopicListNetResponse> =
            IGetExpiredTime { Long.MAX_VALUE }
}
