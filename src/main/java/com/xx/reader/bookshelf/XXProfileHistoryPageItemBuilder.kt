/*
 * Turns a history page bean into list items, one XXProfileHistoryPageItem per record and in record
 * order. A fresh list is returned on each call, and a page with no records yields an empty list.
 */
package com.xx.reader.bookshelf

import androidx.recyclerview.widget.RecyclerView

import com.xx.reader.bookshelf.model.XXProfileHistoryPageBean
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXProfileHistoryPageItemBuilder : IViewBindItemBuilder<XXProfileHistoryPageBean> {
    override fun buildViewBindItem(pageBean: XXProfileHistoryPageBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        return ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {
            pageBean.records.forEach {
                add(XXProfileHistoryPageItem(it))
            }
        }
    }
}
