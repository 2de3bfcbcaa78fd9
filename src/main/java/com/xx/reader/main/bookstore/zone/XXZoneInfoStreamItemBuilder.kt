/*
 * Turns a part response into one InfoStreamSingleBookViewBindItem per entry of data.bookList, in
 * list order.
 */
package com.xx.reader.main.bookstore.zone

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.bookstore.bean.XXBookStorePartBean
import com.xx.reader.main.bookstore.item.InfoStreamSingleBookViewBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXZoneInfoStreamItemBuilder: IViewBindItemBuilder<XXBookStorePartBean> {
    override fun buildViewBindItem(dataBean: XXBookStorePartBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        // A null data or bookList yields null rather than an empty list; an empty bookList yields
        // an empty list.
        val list = dataBean.data?.bookList
            ?: return null
        val viewBindItem = ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        list.forEach {
            viewBindItem.add(InfoStreamSingleBookViewBindItem(it))
        }
        return viewBindItem
    }

}
