/*
 * Turns a fetched XXHomePageBean into RecyclerView items: an optional header built from the column
 * infos, then one item per card record, in order.
 */
package com.xx.reader.homepage.listpage

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.homepage.listpage.viewbinditems.XXHomePageHeaderItem
import com.xx.reader.homepage.listpage.viewbinditems.XXHomePageItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXHomePageItemBuilder(private val builderType:Int): IViewBindItemBuilder<XXHomePageBean> {

    override fun buildViewBindItem(homepageBean: XXHomePageBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        // Missing data or records give null, not an empty list; an empty record list still returns
        // a list, holding at most the header.
        val record = homepageBean.data?.record ?: return null
        val list = ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()

        homepageBean.data?.columnInfos?.let {
            // The header is built whenever columnInfos is non-null but kept only if enabled,
            // always at index 0; three records plus an enabled header give four items.
            XXHomePageHeaderItem(it).apply {
                if (this.isEnabled)
                    list.add(this)
            }
        }

        record.forEach {
            list.add(XXHomePageItem(it))
        }

        return list
    }
}
