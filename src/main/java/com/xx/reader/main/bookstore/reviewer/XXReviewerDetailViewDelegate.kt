/*
 * Sets up the views of the reviewer detail page. createViewParams names the container layout, the
 * list, the swipe refresh, the empty and error views and the load-more footer. initRootView then
 * looks up the title bar views and starts the loading animation. The back button is kept so the
 * hosting page can fetch it through getBackButton.
 */
package com.xx.reader.main.bookstore.reviewer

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
import com.ixlefen.baseutil.YWResUtil

class XXReviewerDetailViewDelegate(context: Context) : BasePageFrameViewDelegate(context) {

    private var commonTitlerView : View ?= null
    private var backButton : ImageView ?= null
    private var titleTextView : TextView ?= null

    /**
     * Reads from rootView, and the fields stay null until it runs, so getBackButton returns null
     * before initRootView has been called.
     */
    private fun initViews(){
        commonTitlerView = rootView.findViewById(R.id.common_titler)
        backButton = rootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back)
        titleTextView = rootView.findViewById(R.id.profile_header_title)
        titleTextView?.text = YWResUtil.getString2(context,R.string.reviewer_detail_title)
    }

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(R.layout.xx_reviewer_detail_container,R.id.list_layout)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    override fun initRootView(contentView: View) {
        initViews()
        // The Lottie view with id default_progress is looked up inside errorView, not inside the
        // content view.
        LottieUtil.applyLoadingAnimation(context, errorView.findViewById<LottieAnimationView?>(R.id.default_progress))
    }

    fun getBackButton() : ImageView ?{
        return backButton
    }
}
