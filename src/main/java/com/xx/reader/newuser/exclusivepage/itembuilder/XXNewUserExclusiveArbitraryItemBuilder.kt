/*
 * Supplies a builder that ignores the book bean it is given and always returns an empty list, so
 * it adds no rows wherever it is used.
 */
package com.xx.reader.newuser.exclusivepage.itembuilder

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExclusivePageBookBean
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

/**
 * 不生成任何条目的Builder
 */
class XXNewUserExclusiveArbitraryItemBuilder : IViewBindItemBuilder<XXNewUserExclusivePageBookBean> {
    override fun buildViewBindItem(data: XXNewUserExclusivePageBookBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        // A new mutable list is made on every call, so a caller can append to it without affecting
        // any other call.
        return mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
    }

}
