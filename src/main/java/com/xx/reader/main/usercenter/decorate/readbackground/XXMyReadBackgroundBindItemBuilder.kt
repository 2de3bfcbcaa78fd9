/*
 * Turns a loaded XXReadBackgroundResponse into the list of bind items for the page, which holds at
 * most one XXReadBackgroundBindItem wrapping the response's data.
 */
package com.xx.reader.main.usercenter.decorate.readbackground

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.usercenter.decorate.readbackground.bean.XXReadBackgroundResponse
import com.xx.reader.main.usercenter.decorate.readbackground.viewbinditems.XXReadBackgroundBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXMyReadBackgroundBindItemBuilder : IViewBindItemBuilder {
    override fun buildViewBindItem(response: Any?): MutableList<*>? {
        // The untyped response is cast without a check, so a null or any other type throws here.
        return buildBindItems(response as XXReadBackgroundResponse)
    }

    fun buildBindItems(data: XXReadBackgroundResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder?>> {
        var bindItems = mutableListOf<BaseViewBindItem<*,out RecyclerView.ViewHolder?>>()
        // When data is null the list comes back empty, and the page gets no items.
        if (data.data != null){
            bindItems.add(XXReadBackgroundBindItem(data.data!!))
        }
        return bindItems
    }
}
