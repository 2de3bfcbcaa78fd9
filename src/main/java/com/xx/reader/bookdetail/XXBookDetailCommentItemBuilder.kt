/*
 * Builds at most three comment bind items from a comment list response for the book detail page.
 * createCommentItems returns null when data or its bookInfo is missing, an empty list when the
 * comment list is null, and otherwise wraps comments in XXCommonBookCommentListItem.
 * buildViewBindItem then drops nulls and casts to the non-null item type.
 */
package com.xx.reader.bookdetail

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.bookcomment.list.BookCommentListUtil
import com.xx.reader.bookcomment.list.bean.BookCommentListBean
import com.xx.reader.bookdetail.viewbinditems.XXCommonBookCommentListItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXBookDetailCommentItemBuilder : IViewBindItemBuilder<BookCommentListBean.RootBean> {
    @Suppress("UNCHECKED_CAST")
    override fun buildViewBindItem(o: BookCommentListBean.RootBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? =
        createCommentItems(o)?.filterNotNull() as List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>?

    fun createCommentItems(rootBean: BookCommentListBean.RootBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder?>?>? {
        val data = rootBean.data ?: return null
        data.bookInfo ?: return null
        val bookCommentList = data.bookCommentList
        val commentList = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder?>?>()
        bookCommentList?.let {
            // 只取前 3 条书评
            for ((idx, bookCommentItem) in bookCommentList.withIndex()) {
                if (idx < 3){
                    commentList.add(XXCommonBookCommentListItem(bookCommentItem))
                }
            }
            BookCommentListUtil.log("commentList size: ${commentList.size}")
        }
        return commentList
    }
}
