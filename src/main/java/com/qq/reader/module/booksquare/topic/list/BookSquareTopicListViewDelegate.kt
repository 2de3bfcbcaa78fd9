/*
 * Supplies the page-frame layout for the topic list. createViewParams names the root layout, the
 * list, the empty, error and swipe-refresh views and the load-more footer. initRootView then
 * caches the submit-topic button and adds item spacing to the list.
 */
package com.qq.reader.module.booksquare.topic.list

import android.content.Context
import android.view.View
import android.widget.TextView
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R
import com.qq.reader.module.booksquare.utils.LinearSpaceItemDeco
import com.ixlefen.baseutil.toDimensionInt as dp2px

class BookSquareTopicListViewDelegate(context: Context?) : BasePageFrameViewDelegate(context) {

  /**
   * This stays null until initRootView has run, and getSubmitTopicButton returns it as it is.
   */
  private var submitTopicButton: TextView? = null

  override fun createViewParams(): PageFrameViewParams {
    return PageFrameViewParams.Builder(R.layout.layout_book_square_main_square,
        R.id.list_layout).apply {
      setEmptyViewId(R.id.loading_failed_layout)
      setSwipeRefreshId(com.xx.pay.R.id.pull_down_list)
      setErrorViewId(R.id.loading_layout)
      setLoadMoreView(CommonLoadMoreView())
    }.build()
  }

  override fun initRootView(contentView: View) {
    submitTopicButton = contentView.findViewById(R.id.tv_submit_topic_btn)
    // dp2px converts the 20 and 8 dp spacing values to pixels.
    recyclerView.addItemDecoration(LinearSpaceItemDeco(
        dp2px(20), dp2px(8)))
  }

  fun getSubmitTopicButton(): TextView? = submitTopicButton

  fun scrollToTop() {
    recyclerView.scrollToPosition(0)
  }
}
