/*
 * Maps the main bookstore response onto list rows. Each card in cardList is matched by its
 * cardType string to a view item, and unknown types or items whose isEnabled is false are dropped,
 * so the remaining cards keep their server order. When the recommend switch is non-zero, a stream
 * title row is appended after all cards.
 */
package com.xx.reader.main.bookstore

import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.Config
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean
import com.xx.reader.main.bookstore.item.CommentOfficerViewBindItem
import com.xx.reader.main.bookstore.item.Hor1Hor4ViewItem
import com.xx.reader.main.bookstore.item.Hor4ViewBindItem
import com.xx.reader.main.bookstore.item.Hor4ViewBindItemLimitFree
import com.xx.reader.main.bookstore.item.HotTagOrClassifyListViewItem
import com.xx.reader.main.bookstore.item.InfoStreamTitleViewBindItem
import com.xx.reader.main.bookstore.item.MainEntranceViewItem
import com.xx.reader.main.bookstore.item.RankingListViewItem
import com.xx.reader.main.bookstore.item.RollingAdvViewItem
import com.xx.reader.main.bookstore.item.TopCommonBannerViewBindItem
import com.xx.reader.main.bookstore.item.WeeklyTrendViewItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXBookstoreSectionItemBuilder : IViewBindItemBuilder<XXBookStoreResponseBean> {

    private fun createCardItem(cardRootBean: CardRootBean): BaseCommonViewBindItem<CardRootBean>? {
        // hotTag and classification share one item type; a null cardInfo or cardType, or any other
        // string, yields null and the card is skipped.
        when(cardRootBean.cardInfo?.cardType) {
            "banner" -> return TopCommonBannerViewBindItem(cardRootBean)
            "navi" -> return MainEntranceViewItem(cardRootBean)
            "reviewer" -> return CommentOfficerViewBindItem(cardRootBean)
            "roll" -> return RollingAdvViewItem(cardRootBean)
            "rank" -> return RankingListViewItem(cardRootBean)
            "hotTag" -> return HotTagOrClassifyListViewItem(cardRootBean)
            "classification" -> return HotTagOrClassifyListViewItem(cardRootBean)
            "wind" -> return WeeklyTrendViewItem(cardRootBean)
            "newBook" -> return Hor4ViewBindItem(cardRootBean)
            "limit" -> return Hor4ViewBindItemLimitFree(cardRootBean)
            "one_four" -> return Hor1Hor4ViewItem(cardRootBean)
            else -> return null
        }
    }

    override fun buildViewBindItem(data: XXBookStoreResponseBean): MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>> {
        val items = arrayListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()

        // This return comes before the recommend-switch check, so a missing card list also leaves
        // out the title row.
        if (data.data?.cardList == null) {
            return items
        }

        data.data?.cardList?.forEach {
            val item = createCardItem(it)
            if (item != null && item.isEnabled) {
                items.add(item)
            }
        }

        // Any non-zero switch value adds the title, and it is always the last row of the main page
        // list.
        if (Config.UserConfig.getRecommendSwitch(null) != 0) {
            items.add(InfoStreamTitleViewBindItem("无限追书"))
        }

        return items
    }
}
