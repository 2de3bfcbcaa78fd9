/*
 * Gives every search builder one shape: buildViewBindItem makes a fresh list, lets the subclass's
 * fillItems append to it, and returns it, empty if nothing was appended.
 */
package com.xx.reader.search.builder

import androidx.recyclerview.widget.RecyclerView
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

abstract class ISearchBindBuilder<T> : IViewBindItemBuilder<T> {

    override fun buildViewBindItem(response: T): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val items = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        fillItems(items, response)
        return items
    }

    abstract fun fillItems(
        items: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>,
        response: T?
    )

}
