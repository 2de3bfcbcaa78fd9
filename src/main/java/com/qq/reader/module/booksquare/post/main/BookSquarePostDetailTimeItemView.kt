/*
 * Shows a post's publish time formatted by DateTimeUtil, and hides the line when there is no
 * usable time.
 */
package com.qq.reader.module.booksquare.post.main

import android.app.Activity
import android.widget.TextView
import com.qq.reader.common.utils.DateTimeUtil
import com.qq.reader.pageframe.CommonViewHolder
import com.xx.reader.R
import com.ixlefen.baseutil.setGone as gone
import com.ixlefen.baseutil.setVisible as visible
import com.ixlefen.reader.zebra.BaseViewBindItem

/**
 * Wraps any data that exposes publishTime; binding reads nothing else from it.
 */
class BookSquarePostDetailTimeItemView(viewData: IBookSquareViewData) :
    BaseViewBindItem<BookSquarePostDetailTimeItemView.IBookSquareViewData, CommonViewHolder>(
        viewData
    ) {
    override fun getLayoutId(): Int {
        return R.layout.item_book_square_post_detail_time
    }
    interface IBookSquareViewData {
        val publishTime: Long
    }
    override fun bindView(holder: CommonViewHolder, activity: Activity): Boolean {
        holder.getView<TextView>(R.id.tv_publish_time)?.run {
            // A zero or negative publishTime counts as unknown, so the view is removed rather than
            // showing a formatted zero.
            if (viewData.publishTime <= 0) {
                gone()
            } else {
                text = DateTimeUtil.formatTime(viewData.publishTime)
                visible()
            }
        }
        return true
    }
}
