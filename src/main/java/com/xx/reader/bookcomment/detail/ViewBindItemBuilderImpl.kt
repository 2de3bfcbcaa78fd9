/*
 * Turns a comment-detail response into the view items for the page, one per row. On load signal 0
 * or 1 it adds the head item and, when there are no replies, an empty placeholder. It then adds
 * one reply item per head reply.
 */
package com.xx.reader.bookcomment.detail

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.bookcomment.detail.bean.BookCommentDetailResponse
import com.xx.reader.bookcomment.detail.item.XXCommentDetailHeadViewBindItem
import com.xx.reader.bookcomment.detail.item.XXCommentReplyViewBindItem
import com.xx.reader.paracomment.reply.item.XXReplyEmptyViewBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class ViewBindItemBuilderImpl(private val params: Bundle) : IViewBindItemBuilder<BookCommentDetailResponse> {
    override fun buildViewBindItem(data: BookCommentDetailResponse): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val loadSignal = LoadSignal.getSignal(params)
        val item = data.data
        val items = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        val replys = item?.headReplyList
        // Only signals 0 and 1 add the head and empty items, and any other signal adds replies
        // alone. For example, signal 0 with a comment and no replies gives [head, empty], and
        // signal 2 with three replies gives three reply items.
        if (loadSignal == 0 || loadSignal == 1) {
            val bookComment = data.data?.bookComment
            if (bookComment != null) {
                items.add(XXCommentDetailHeadViewBindItem(bookComment))
            }
            if (replys.isNullOrEmpty()) {
                items.add(XXReplyEmptyViewBindItem())
            }
        }

        if (replys != null) {
            for (reply in replys) {
                items.add(XXCommentReplyViewBindItem(reply))
            }
        }
        return items
    }
}
