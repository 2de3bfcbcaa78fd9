/*
 * Configures the zone page frame: which layout and list id to use, and which child ids serve as
 * empty, refresh, error and load-more views. Once the root view exists, initRootView binds the
 * title bar, back button and title text, then starts the loading animation. The getters return
 * null until that binding has run.
 */
package com.xx.reader.main.bookstore.zone

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R

class XXZoneViewDelegate(context: Context) :
    BasePageFrameViewDelegate(context) {

    private var titleBar: View? = null
    private var headerBackButton: ImageView? = null
    private var titleText: TextView? = null

    fun getTitleText(): TextView? {
        return titleText
    }

    fun getBackButton(): ImageView? {
        return headerBackButton
    }

    /**
     * The container layout hosts the list_layout list; pull_down_list provides pull-to-refresh.
     */
    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(R.layout.xx_zone_container, R.id.list_layout)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun initRootView(contentView: View) {
        bindHeaderViews()
        // The Lottie view default_progress is looked up inside errorView, not the root view.
        LottieUtil.applyLoadingAnimation(
            context,
            errorView.findViewById<LottieAnimationView>(R.id.default_progress)
        )
    }

    private fun bindHeaderViews() {
        titleBar = rootView.findViewById(R.id.common_titler)
        // The back button id comes from another module's R class, so it must exist in the merged
        // layout.
        headerBackButton = rootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back)
        titleText = rootView.findViewById(R.id.profile_header_title)
    }
}
