/*
 * Turns a loaded book-honor response into list rows: a book info row followed by a medal grid row,
 * both built from the same data object.
 */
package com.xx.reader.honor

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.honor.viewbinditems.XXBookInfoBindItem
import com.xx.reader.honor.viewbinditems.XXMedalBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXBookHonorPageBuilder : IViewBindItemBuilder<XXBookHonorBean> {
    override fun buildViewBindItem(honorBean: XXBookHonorBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        // A response without data returns null rather than an empty list.
        val data = honorBean.data ?: return null
        return arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {
            add(XXBookInfoBindItem(data))
            add(XXMedalBindItem(data))
        }
    }
}
