/*
 * Turns a loaded second-page response into list items, one SingleBookViewBindItem for each
 * BookBean, in list order. A null data or a null bookList yields an empty list rather than
 * failing.
 */
package com.xx.reader.secondpage

import androidx.recyclerview.widget.RecyclerView
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXSecondPageViewBindItemBuilder : IViewBindItemBuilder<XXSecondPageBean> {
    override fun buildViewBindItem(data: XXSecondPageBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val viewBindItemList = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()

        data.data?.bookList?.let {
            for (bookBean in it) {
                viewBindItemList.add(SingleBookViewBindItem(bookBean))
            }
        }

        return viewBindItemList
    }

}
