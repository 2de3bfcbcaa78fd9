/*
 * Turns one recommendation-stream page into list rows, one InfoStreamSingleBookViewBindItem per
 * book in the order the server sent them; a missing data object or book list gives an empty list
 * rather than an error.
 */
package com.xx.reader.main.bookstore

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.bookstore.bean.XXBookStorePartBean
import com.xx.reader.main.bookstore.item.InfoStreamSingleBookViewBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXBookstoreRecommendItemBuilder : IViewBindItemBuilder<XXBookStorePartBean> {

    override fun buildViewBindItem(data: XXBookStorePartBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val items = arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()

        if (data.data?.bookList != null) {
            data.data?.bookList?.forEach { bookinfo ->
                items.add(InfoStreamSingleBookViewBindItem(bookinfo))
            }
        }

        return items
    }

}
