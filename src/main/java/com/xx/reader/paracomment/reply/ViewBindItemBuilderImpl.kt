/*
 * Turns one ReplyResponse page into RecyclerView items, using the load signal read from the Bundle
 * given at construction. The head item wraps the whole response, and each reply becomes a list
 * item that also carries the response's note.
 */
package com.xx.reader.paracomment.reply

import android.os.Bundle

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.pageframe.define.LoadSignal
import com.xx.reader.paracomment.reply.bean.ReplyResponse
import com.xx.reader.paracomment.reply.item.XXReplyEmptyViewBindItem
import com.xx.reader.paracomment.reply.item.XXReplyHeadViewBindItem
import com.xx.reader.paracomment.reply.item.XXReplyListViewBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class ViewBindItemBuilderImpl(private val params: Bundle) :
    IViewBindItemBuilder<ReplyResponse> {
    override fun buildViewBindItem(
        data: ReplyResponse
    ): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val signal = LoadSignal.getSignal(params)
        val result = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        val replyList = data.data?.replyList
        // head and empty items are added only for signals 0 and 1
        if (signal == 0 || signal == 1) {
            result.add(XXReplyHeadViewBindItem(data))
            // For example, signal 0 with no replies gives [head, empty], and signal 0 with three
            // replies gives the head plus three list items.
            if (replyList.isNullOrEmpty()) {
                result.add(XXReplyEmptyViewBindItem())
            }
        }
        // This runs for every signal, so signal 2 with a null list returns an empty result.
        replyList?.let {
            it.forEach {
                result.add(XXReplyListViewBindItem(data.data?.note, it))
            }
        }
        return result
    }
}
