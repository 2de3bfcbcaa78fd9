/*
 * Converts a bookstore response's card list into list items, choosing an item class by each card's
 * cardType and dropping unknown types. The first "topBook" card is found before the loop and lends
 * its bookList to any "navi" card. Items that report themselves disabled are logged and skipped.
 * When the recommend switch is on, a title item is appended after all cards.
 */
package com.xx.reader.main.bookstore.zone

import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.Config
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BaseCommonViewBindItem
import com.xx.reader.main.bookstore.bean.CardRootBean
import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean
import com.xx.reader.main.bookstore.item.TopCommonBannerViewBindItem
import com.xx.reader.main.bookstore.zone.item.XXZoneEntranceItem
import com.xx.reader.main.bookstore.zone.item.XXZoneHor4Ver2Item
import com.xx.reader.main.bookstore.zone.item.XXZoneHor4Ver2ItemLimitFree
import com.xx.reader.main.bookstore.zone.item.XXZoneInfoStreamTitleItem
import com.xx.reader.main.bookstore.zone.item.XXZoneVerItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXZoneItemBuilder():IViewBindItemBuilder<XXBookStoreResponseBean> {
    companion object{

    }

    private fun addCardItem(
        viewBindItem: MutableList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>,
        root: CardRootBean,
        topCard: CardRootBean?
    ) {
        // "topBook" itself has no case here, so that card makes no item and serves only as a
        // source of books.
        val item: BaseCommonViewBindItem<CardRootBean>? = when(root.cardInfo?.cardType){
            "banner" -> {
                TopCommonBannerViewBindItem(root)
            }
            "zone" ->{
                XXZoneHor4Ver2Item(root)
            }
            "selected" ->{
                XXZoneVerItem(root)
            }
            "limit" ->{
                XXZoneHor4Ver2ItemLimitFree(root)
            }
            "navi" ->{
                // Without a topBook card the navi card keeps its own bookList.
                topCard?.let{
                    root.bookList = it.bookList
                }
                XXZoneEntranceItem(root)
            }
            else -> null
        }
        item?:return
        // A built but disabled item is left out and logged with its card type and class name.
        if (item.isEnabled) {
            viewBindItem.add(item)
        } else {
            Logger.e("XXZoneItemBuilder", "cardType: ${root.cardInfo?.cardType} item: ${item.javaClass.name} disable! ")
        }
    }

    private fun findTopBookCard(list: List<CardRootBean>): CardRootBean? {
        // find returns the first match, so with several topBook cards only the first supplies
        // books.
        return list.find { it.cardInfo?.cardType == "topBook" }
    }

    override fun buildViewBindItem(dataBean: XXBookStoreResponseBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        val list = dataBean.data?.cardList
            ?: return null
        val topCard = findTopBookCard(list)
        val viewBindItem = ArrayList<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
        list.forEach {
            addCardItem(viewBindItem, it, topCard)
        }
        //猜你喜欢
        if(Config.UserConfig.getRecommendSwitch(null) != 0){
            viewBindItem.add(XXZoneInfoStreamTitleItem("猜你喜欢"))
        }
        return viewBindItem
    }
}
