package com.xx.reader.main.feed

import androidx.recyclerview.widget.RecyclerView
import com.xx.reader.main.feed.bean.FeedResponseBean
import com.xx.reader.main.feed.item.FeedCardViewBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

/**
 * The feed's first screen: one card row per entry of the answer's dataList, in the server's order;
 * entries without data are left out.
 */
class FeedLoadCallback : IViewBindItemBuilder<FeedResponseBean> {
    override fun buildViewBindItem(data: FeedResponseBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val items = arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        data.data?.dataList?.forEach {
            if (it.data != null) {
                items.add(FeedCardViewBindItem(it))
            }
        }
        return items
    }
}
