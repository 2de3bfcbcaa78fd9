/*
 * Turns a medal hall response into list items, one XXMedalHallRecBindItem for each entry of
 * gotMedals, kept in the same order.
 */
package com.xx.reader.main.usercenter.medal

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.usercenter.medal.bean.XXMedalHallResponseBean
import com.xx.reader.main.usercenter.medal.item.XXMedalHallRecBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

internal class XXMedalHallItemBuilder : IViewBindItemBuilder<XXMedalHallResponseBean> {
    override fun buildViewBindItem(bean: XXMedalHallResponseBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        // Missing data yields null instead of a list, while a null gotMedals yields an empty list.
        val data = bean.data?:return null
        return mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>().apply {
            data.gotMedals?.let {
                for(s in it) {
                    add(XXMedalHallRecBindItem(s))
                }
            }
        }
    }
}
