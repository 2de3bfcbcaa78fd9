/*
 * Turns one rank-list response into RecyclerView items, one book item per bookList entry, each
 * numbered by its overall rank from the page and page size given to the constructor.
 */
package com.xx.reader.rank.board

import androidx.recyclerview.widget.RecyclerView

import com.xx.reader.rank.bean.XXRankListDispatchBean
import com.xx.reader.rank.board.item.XXRankBoardBookItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXRankBoardItemBuilder(private val page: Int, private val pageSize: Int) :
    IViewBindItemBuilder<XXRankListDispatchBean> {

    override fun buildViewBindItem(rootBean: XXRankListDispatchBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        // A response without data yields null rather than an empty list, while a null bookList
        // yields an empty list.
        val data = rootBean.data ?: return null
        val dataList = ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        data.bookList?.forEachIndexed { index, it ->
            XXRankBoardBookItem(it, index + 1 + (page - 1) * pageSize).apply {
                dataList.add(this)
            }
        }
        return dataList
    }
}
