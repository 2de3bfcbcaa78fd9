/*
 * Builds the standard page frame layout, naming which child views serve as list, empty, error,
 * pull-to-refresh and load-more views. Once the root view exists, it starts the shared loading
 * animation on the progress view found inside the view registered as the error view.
 */
package com.qq.reader.pageframe.view

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.R
import com.qq.reader.pageframe.define.PageFrameViewParams

open class CommonPageFrameViewDelegate(context: Context) : BasePageFrameViewDelegate(context) {
    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            R.layout.common_page_frame_layout,
            R.id.list_layout
        )
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    /**
     * Reads errorView, so this relies on the base class resolving that view from the id given in
     * createViewParams before calling here.
     */
    override fun initRootView(contentView: View) {
        LottieUtil.applyLoadingAnimation(context, errorView.findViewById<LottieAnimationView>(R.id.default_progress))
    }
}
