/*
 * Sets up the view side of the card screen. createViewParams gives the page frame the layout and
 * the ids of its list, empty, refresh and error views, plus a load-more footer. Once the root view
 * exists, initRootView applies a loading animation and looks up the toolbar, buy, discount and
 * red-packet views, keeping them for other code to read.
 */
package com.xx.reader.main.enjoycard

import android.content.Context
import android.view.View
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.xx.reader.R
import com.xx.reader.main.enjoycard.view.EnjoyCardBuyView
import com.xx.reader.main.enjoycard.view.EnjoyCardDiscountView
import com.xx.reader.main.enjoycard.view.EnjoyCardLoadMoreView

class EnjoyCardViewDelegate(private val context: Context?) : BasePageFrameViewDelegate(context) {
    /**
     * Each view property stays null until initRootView assigns it. Their setters are private, so
     * only this class can set them.
     */
    var contentLayout: View? = null
        private set
    var toolBarBack: View? = null
        private set
    var toolBarMore: View? = null
        private set
    private var toolBarTitle: TextView? = null
    var toolBarSubtitle: TextView? = null
        private set
    var buyView: EnjoyCardBuyView? = null
        private set
    var discountView: EnjoyCardDiscountView? = null
        private set
    var redPacketMaskView: View? = null
        private set
    var redPacketView: View? = null
        private set
    var redPackageDiscountTv: TextView? = null
        private set
    override fun createViewParams(): PageFrameViewParams {
        // fragment_enjoy_card holds the list under list_layout. The builder also names the empty,
        // pull-to-refresh and error views by id and supplies the load-more footer, so the base
        // delegate has a view for each state.
        return PageFrameViewParams.Builder(R.layout.fragment_enjoy_card, R.id.list_layout)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(EnjoyCardLoadMoreView())
            .build()
    }

    override fun initRootView(contentView: View) {
        // The Lottie loading animation goes on the default_progress view inside the base class's
        // errorView. createViewParams points the error view id at loading_layout.
        LottieUtil.applyLoadingAnimation(context, errorView.findViewById<LottieAnimationView>(R.id.default_progress))
        // findViewById returns null when an id is missing from the inflated layout. That is why
        // every cached view here is nullable.
        contentLayout = contentView.findViewById(R.id.content_layout)
        toolBarBack = contentView.findViewById(R.id.tool_bar_back)
        toolBarMore = contentView.findViewById(R.id.tool_bar_more)
        toolBarTitle = contentView.findViewById(R.id.tool_bar_title)
        toolBarSubtitle = contentView.findViewById(R.id.tool_bar_subtitle)
        buyView = contentView.findViewById(R.id.enjoy_card_buy_view)
        discountView = contentView.findViewById(R.id.discount_container)
        redPacketMaskView = contentView.findViewById(R.id.red_packet_mask_view)
        redPacketView = contentView.findViewById(R.id.red_packet_view)
        redPackageDiscountTv = contentView.findViewById(R.id.red_package_discount_tv)
    }
}
