/*
 * Turns a loaded history page into list rows, one XXProfileHistoryPageItem per record and in
 * record order; an empty record list yields an empty list.
 */
package com.xx.reader.profilehistory

import androidx.recyclerview.widget.RecyclerView

import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXProfileHistoryPageItemBuilder :
    IViewBindItemBuilder<XXProfileHistoryPageBean> {

    override fun buildViewBindItems(pageBean: XXProfileHistoryPageBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        return mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {
            pageBean.records.forEach {
                add(XXProfileHistoryPageItem(it))
            }
        }
    }
}
