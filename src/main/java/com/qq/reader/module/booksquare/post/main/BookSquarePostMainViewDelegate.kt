/*
 * Sets up the post detail page's frame and its bottom action bar. createViewParams names the
 * layout and the child ids the page frame uses for the list, empty, error and pull-to-refresh
 * views, plus a load-more footer. initRootView then finds the reply and thumb buttons, their count
 * labels and the bottom group, and tags both buttons for click statistics. The public setters and
 * hideBottomGroup act on those stored views, so they do nothing until initRootView has run,
 * because every field starts null and each call is null-safe.
 */
package com.qq.reader.module.booksquare.post.main

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.StringFormatUtil
import com.qq.reader.common.utils.bindStat
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.setGone

class BookSquarePostMainViewDelegate(context: Context?) : BasePageFrameViewDelegate(context) {
    override fun createViewParams(): PageFrameViewParams {
        // Every id here must exist in layout_book_square_post_detail or its included views, since
        // the frame looks them up by these ids.
        return PageFrameViewParams.Builder(R.layout.layout_book_square_post_detail, R.id.list_layout).apply {
            setEmptyViewId(R.id.loading_failed_layout)
            setSwipeRefreshId(com.xx.pay.R.id.pull_down_list)
            setErrorViewId(R.id.loading_layout)
            // Each call creates a new load-more footer rather than sharing one.
            setLoadMoreView(CommonLoadMoreView())
        }.build()
    }

    override fun initRootView(contentView: View) {
        replyButton = contentView.findViewById(R.id.view_reply_btn)
        val replyIv = contentView.findViewById<ImageView>(R.id.iv_reply)
        replyCountView = contentView.findViewById(R.id.tv_reply)
        thumbButton = contentView.findViewById(R.id.view_thumb_btn)
        val thumbIv = contentView.findViewById<ImageView>(com.xx.pay.R.id.iv_thumb)
        thumbCountView = contentView.findViewById(R.id.tv_thumb)
        bottomGroup = contentView.findViewById(R.id.group_bottom)
        bottomAnchor = contentView.findViewById(R.id.view_bottom_anchor)

        // The stat tags "reply" and "give_like" identify which bottom button was tapped.
        replyButton?.let {
            it.bindStat(AppStaticButtonStat("reply"))
        }
        thumbButton?.let {
            it.bindStat(AppStaticButtonStat("give_like"))
        }
    }

    private var replyButton: View? = null
    private var replyCountView: TextView? = null
    private var thumbButton: View? = null
    private var thumbCountView: TextView? = null
    private var bottomGroup: View? = null
    /**
     * Readable from outside so other code can position against the bottom bar, but only
     * initRootView assigns it.
     */
    var bottomAnchor: View? = null
        private set

    fun hideBottomGroup() {
        bottomGroup?.let {
            it.setGone()
        }
    }

    fun setReplyClickListener(listener: View.OnClickListener) {
        replyButton?.setOnClickListener(listener)
    }

    fun setThumbClickListener(listener: View.OnClickListener) {
        thumbButton?.setOnClickListener(listener)
    }

    fun setReplyCount(num: Long) {
        // A zero count shows the fixed label text instead of "0"; any other value, negative
        // included, goes through StringFormatUtil.j.
        replyCountView?.text = if (num == 0L) "回复" else StringFormatUtil.j(num)
    }

    fun setThumbCount(num: Long) {
        thumbCountView?.text = if (num == 0L) "赞" else StringFormatUtil.j(num)
    }

    fun setThumbSelected(selected: Boolean) {
        // Selected shows the count in orange500, unselected in gray800, resolved with the
        // delegate's context.
        thumbCountView?.setTextColor(getColorFromRes(if (selected) com.xx.pay.R.color.common_color_orange500 else com.xx.pay.R.color.common_color_gray800, context))
    }

    companion object

}
