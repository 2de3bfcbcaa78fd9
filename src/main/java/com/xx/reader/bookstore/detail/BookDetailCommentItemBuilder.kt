/*
 * Turns a club comments response into list items, one CommonBookClubListItem per post, for at most
 * the first three posts. The cbid is converted to a Long, or 0 when absent, and handed to each
 * item. A null data returns null, while a null post list returns an empty list.
 */
package com.xx.reader.bookstore.detail

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.bookstore.detail.bean.BookDetailClubBean
import com.xx.reader.bookstore.detail.items.CommonBookClubListItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class BookDetailCommentItemBuilder : IViewBindItemBuilder<BookDetailClubBean.RootBean> {
    override fun buildViewBindItem(rootBean: BookDetailClubBean.RootBean): List<BaseViewBindItem<*,out RecyclerView.ViewHolder >>? {
        val items = arrayListOf<BaseViewBindItem<*,out RecyclerView.ViewHolder >>()
        rootBean.data ?: return null
        val postList = rootBean.data?.postList
        val cbid = rootBean.data?.cbid?.toLong() ?:0L
        // only the first three posts are shown
        postList?.forEachIndexed { index, post ->
            if(index < 3){
                items.add(
                    CommonBookClubListItem(
                        post,
                        cbid,
                        index == postList.size -1
                    )
                )
            }
        }
        return items
    }

}
