/*
 * New-user variant of the VIP receive-book card that lists books vertically under a title line
 * from "topDesc". parseData may fill displayItems from allItems right away. bindMoreAction adds a
 * title action that refreshes the card when there are more than three books. bindSingleBookViews
 * then binds each visible book to a SingleBookItemView from itemViewIds. That binding sets up
 * exposure and click statistics, and each book's "origin" stat parameter is added as "cl".
 */
package com.qq.reader.module.feed.card

import android.view.View

import com.qq.reader.appconfig.Config
import com.qq.reader.common.mission.NewUserOptimizeUtil
import com.qq.reader.common.utils.ViewHolder
import com.qq.reader.module.bookstore.qnative.card.adapter.SingleBookModelByDiscountBuyItemAdapter
import com.qq.reader.module.bookstore.qnative.card.bookview.SingleBookItemView
import com.qq.reader.module.bookstore.qnative.card.model.SingleBookBottomWithButtonModel
import com.qq.reader.module.bookstore.qnative.item.BookItem
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.data.DataSet
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil

import org.json.JSONObject

public class FreeRecommendNewUserVertical3Card : FeedVIPReceiveBookCard {
    /**
     * Copies the first min(allItems.size, mDispaly) items into displayItems. With 7 items and
     * mDispaly 3, items 0 to 2 are copied. With 2 items, both are copied.
     */
    private fun fillVisibleItems() {
        val size = allItems.size
        val i = mDispaly
        if (size > i) {
            displayItems.clear()
            for (index in 0 until i)
                displayItems.add(allItems[index])
        } else {
            displayItems.clear()
            for (index in 0 until size)
                displayItems.add(allItems[index])
        }
    }

    /**
     * If statParamString is not valid JSON, the error is printed and "cl" is left out. An object
     * without "origin" puts an empty string.
     */
    private fun addOriginStat(item: BookItem, set: DataSet) {
        try {
            val statParams = JSONObject(item.statParamString)
            set.put("cl", statParams.optString("origin"))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The right action shows only when there are more than three books. Tapping it records a click
     * with index -1, then calls refresh() before tracking the view click.
     */
    override fun bindMoreAction() {
        val featureCardTitleView = titleView
        if (featureCardTitleView == null)
            return
        if (allItems.size > 3) {
            featureCardTitleView.setRightPartVisibility(View.VISIBLE)
            featureCardTitleView.setStyle(18)
            featureCardTitleView.setRightText("换一换")
            featureCardTitleView.setRightIconClickListener { view ->
                statItemClick("换一换", "", "", -1)
                refresh()
                EventTrackAgent.onClick(view)
            }
        } else {
            featureCardTitleView.setRightPartVisibility(View.GONE)
        }
    }

    /**
     * Style 18 is applied only when titleView exists, because of the safe call.
     */
    protected override fun bindTitleInfo() {
        val featureCardTitleView = titleView
        if (featureCardTitleView != null) {
            featureCardTitleView.setVisibility(View.VISIBLE)
            featureCardTitleView.setTitle(topDesc)
            featureCardTitleView.setSubTitle(qurl)
        }
        featureCardTitleView?.setStyle(18)
    }

    /**
     * The page decoration's left and right padding are treated as dp. Top and bottom padding are
     * kept as they are.
     */
    protected override fun bindSingleBookViews() {
        val paddingView: View =
            ViewHolder.findCachedView(cardRootView, R.id.layout_card_container)
        paddingView.setPadding(
            YWCommonUtil.dpToPx(bindPage.getDecoration().getPaddingLeft().toFloat()),
            paddingView.paddingTop,
            YWCommonUtil.dpToPx(bindPage.getDecoration().getPaddingRight().toFloat()),
            paddingView.paddingBottom
        )
        // The loop stops at the shorter list, so extra items or extra view ids are ignored. Views
        // that are missing are skipped.
        for (index in 0 until Math.min(displayItems.size, itemViewIds.size)) {
            val bookItem = displayItems[index]
            val singleBookItemView =
                ViewHolder.findCachedView(cardRootView, itemViewIds[index]) as SingleBookItemView?
            if (singleBookItemView != null) {
                val viewModel =
                    SingleBookModelByDiscountBuyItemAdapter().buildDefaultModel(bookItem, getCategoryType())
                // The statistics callback runs when data is collected, so the origin lookup
                // happens then, not now.
                viewModel.setStatistical { set -> addOriginStat(bookItem, set) }
                singleBookItemView.setViewData(viewModel)
                singleBookItemView.setVisibility(View.VISIBLE)
                singleBookItemView.setOnClickListener(object : INoDoubleOnClickListener() {
                    override fun onNoDoubleClick(view: View) {
                        // Clicks are ignored when there is no event listener. If opening the book
                        // detail fails, the error is printed and the click statistic is still
                        // kept.
                        if (evnetListener != null) {
                            statItemClick("jump", "bid", bookItem.bid.toString(), index)
                            try {
                                bookItem.openDetail(evnetListener!!.fromActivity)
                            } catch (exception: Exception) {
                                exception.printStackTrace()
                            }
                        }
                    }
                })
                (viewModel.getBottomComponent() as SingleBookBottomWithButtonModel).buttonState = 10
                singleBookItemView.refreshBottomComponent()
                statItemExposure("jump", "bid", bookItem.bid.toString(), index)
            }
        }
    }

    /**
     * Padding is cleared on all sides, and the top corners get radius 20.
     */
    override fun isNeedCustomCardDecoration(): Boolean {
        val decorationModel = bindPage.getDecoration().build()
        decorationModel.setPaddingBottom(0)
        decorationModel.setPaddingRight(0)
        decorationModel.setPaddingLeft(0)
        decorationModel.setPaddingTop(0)
        decorationModel.setRadiusTopLeft(20)
        decorationModel.setRadiusTopRight(20)
        setCardDecorationModel(decorationModel)
        return true
    }

    /** The card's title line ("topDesc"). */
    private var topDesc: String? = null

    /**
     * The base parse result is returned unchanged. Only for new-user stages 1 to 9 with
     * optimization enabled are reloading turned off and the visible items filled here: stage "5"
     * fills them, while a non-numeric stage (0) leaves them alone.
     */
    override fun parseData(json: JSONObject?): Boolean {
        val parseData = super.parseData(json)
        topDesc = json?.optString("topDesc")
        val newUserStage = Config.UserConfig.getNewUserStage().toIntOrNull() ?: 0
        if ((newUserStage >= 1 && newUserStage <10) && NewUserOptimizeUtil.isOptimizeEnabled()) {
            needReload = false
            fillVisibleItems()
        }
        return parseData
    }

    /**
     * This value is passed as the category type when each book's view model is built.
     */
    override fun getCategoryType(): Int {
        return 72
    }

    protected constructor() : super(null, 0, 0)
}
