/*
 * Turns one avatar dress list response into a single list item holding all of its entries, or
 * returns null when the response has no data or no items.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.list

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.usercenter.decorate.avatardress.bean.AvatarDressListItem
import com.xx.reader.main.usercenter.decorate.avatardress.bean.XXAvatarDressListBean
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXAvatarDressListItemBuilder : IViewBindItemBuilder<XXAvatarDressListBean> {
    override fun buildViewBindItem(bean: XXAvatarDressListBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder?>>? {
        val items = bean.data?.items
        return if (items != null) {
            val viewBindItems = arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder?>>()
            // Copying into a new ArrayList gives the item its own mutable list, which updateDress
            // writes to.
            val data = arrayListOf<AvatarDressListItem>()
            data.addAll(items)
            val item = XXAvatarDressListItem(data)
            viewBindItems.add(item)
            viewBindItems
        } else {
            null
        }
    }
}
