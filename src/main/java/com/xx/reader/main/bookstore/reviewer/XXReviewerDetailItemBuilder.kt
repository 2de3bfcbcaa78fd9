/*
 * Turns a bookstore response into the rows of the reviewer detail list, walking the cards in
 * order. A "banner" card adds one header item, but only when it has roll items. A "reviewer" card
 * adds one item for each entry in its reviewer list, and cards of any other type are dropped.
 */
package com.xx.reader.main.bookstore.reviewer

import androidx.recyclerview.widget.RecyclerView

import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean
import com.xx.reader.main.bookstore.reviewer.item.XXReviewerDetailHeaderItem
import com.xx.reader.main.bookstore.reviewer.item.XXReviewerDetailItem
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.inter.IViewBindItemBuilder

class XXReviewerDetailItemBuilder : IViewBindItemBuilder<XXBookStoreResponseBean> {
    override fun buildViewBindItem(responseBean: XXBookStoreResponseBean): List<BaseViewBindItem<*, out RecyclerView.ViewHolder>>? {
        // Null data or a null card list yields null rather than an empty list. A response with no
        // matching cards yields an empty list.
        if(responseBean.data != null && responseBean.data?.cardList != null){
            val bindItems = mutableListOf<BaseViewBindItem<*, out RecyclerView.ViewHolder>>()
            for(card in responseBean.data?.cardList!!){
                if(card.cardInfo?.cardType == "banner"){
                    val bannerItem = XXReviewerDetailHeaderItem(card)
                    if(bannerItem.isEnabled()){
                        bindItems.add(bannerItem)
                    }
                }else if(card.cardInfo?.cardType == "reviewer"){
                    card.bookReviewerList?.forEach {
                        bindItems.add(XXReviewerDetailItem(it))
                    }
                }
            }
            return bindItems
        }
        return null
    }

}
