/*
 * Turns a comment list response into RecyclerView items. A head item built from the whole data
 * block comes first unless mode is 2, followed by one list item per comment, optionally capped at
 * limit. Zebra calls buildViewBindItem, which delegates to buildItems.
 */
package com.xx.reader.bookcomment.list

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.bookcomment.list.bean.BookCommentListBean
import com.xx.reader.bookcomment.list.item.XXBookCommentHeadItem
import com.xx.reader.bookcomment.list.item.XXBookCommentListItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXBookCommentItemBuilder(private val mode: Int, private val limit: Int? = null) :
    IViewBindItemBuilder<BookCommentListBean.RootBean> {

    override fun buildViewBindItem(data: BookCommentListBean.RootBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {

        return buildItems(data)
    }

    fun buildItems(rootBean: BookCommentListBean.RootBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {

        // A missing data block or missing bookInfo returns null instead of an empty list, so no
        // head item is shown either; bookInfo is only checked here, not used.
        val cmData = rootBean.data ?: return null

        val bookInfo = cmData.bookInfo ?: return null

        val bookCommentList = cmData.bookCommentList

        val items = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()

        if (mode != 2) {
            items.add(XXBookCommentHeadItem(cmData))
        }

        // A null comment list still returns the head item alone, when mode allows one.
        if (bookCommentList != null) {
            bookCommentList.forEachIndexed { index, bookCommentListBean ->

                if (limit == null || index < limit) {
                    items.add(XXBookCommentListItem(bookCommentListBean))
                }
            }

            // The logged count includes the head item, so 10 comments in a mode other than 2 log
            // 11.
            BookCommentListUtil.log("commentList size: ${items.size}")
        }

        return items
    }

    companion object
}
