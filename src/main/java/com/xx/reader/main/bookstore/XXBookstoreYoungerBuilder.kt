/*
 * Builds the younger-mode main page: a banner row only when the ad list has at least one entry,
 * then the stream title row when the recommend switch is non-zero.
 */
package com.xx.reader.main.bookstore

import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.Config
import com.xx.reader.main.bookstore.bean.XXYoungerAdsResponse
import com.xx.reader.main.bookstore.item.InfoStreamTitleViewBindItem
import com.xx.reader.main.bookstore.item.TopCommonBannerViewBindItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXBookstoreYoungerBuilder : IViewBindItemBuilder<XXYoungerAdsResponse> {
    override fun buildViewBindItem(data: XXYoungerAdsResponse): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val items = arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        // A null data returns an empty list at once, so the title row is skipped as well.
        val bannerInfo = data.data ?: return items

        if (bannerInfo.adList?.isNotEmpty() == true) {
            // Here the banner item gets the younger-mode data object directly, where the section
            // builder passes a whole card.
            items.add(TopCommonBannerViewBindItem(bannerInfo))
        }

        if (Config.UserConfig.getRecommendSwitch(null) != 0) {
            items.add(InfoStreamTitleViewBindItem("无限追书"))
        }

        return items
    }
}
