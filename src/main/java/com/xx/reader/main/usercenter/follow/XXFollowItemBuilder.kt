/*
 * Turns a follow response into one XXFollowItem per author, in author order. When data.data or its
 * authorList is null it returns null rather than an empty list, while an empty authorList gives an
 * empty list.
 */
package com.xx.reader.main.usercenter.follow

import androidx.recyclerview.widget.RecyclerView
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXFollowItemBuilder : IViewBindItemBuilder<XXFollowBean> {
    override fun buildViewBindItem(data: XXFollowBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        val mAuthorList = data.data?.authorList ?: return null
        val itemList = ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()

        for (author in mAuthorList) {
            itemList.add(XXFollowItem(author))
        }
        return itemList
    }
}
