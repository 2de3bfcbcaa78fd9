/*
 * Describes the layout for the created-content page: the list, pull-to-refresh, load-more footer,
 * empty view and error view ids for the page frame. When the root view is ready, it starts the
 * loading animation and finds the floating create button, which starts hidden.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.virtualcharacter.R

class MyCreatedViewDelegate(context: Context) : BasePageFrameViewDelegate(context) {

    /**
     * Assigned only in initRootView. It is null before then, or when the layout has no view with
     * that id, which is why callers use safe calls.
     */
    var floatButton: View? = null
        private set

    override fun createViewParams(): PageFrameViewParams {
        // The error-view slot is given the loading layout's id, so showing the "error" view
        // displays the loading animation.
        return PageFrameViewParams.Builder(
            R.layout.vc_fragment_my_created,
            R.id.vc_my_created_list_view
        )
            .setSwipeRefreshId(R.id.vc_my_created_refresh_layout)
            .setErrorViewId(R.id.vc_my_created_loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .setEmptyViewId(R.id.vc_my_created_empty_layout)
            .build()
    }

    override fun initRootView(rootView: View) {
        val loadingView = rootView.findViewById<LottieAnimationView>(R.id.vc_my_created_loading_view)
        LottieUtil.applyLoadingAnimation(context, loadingView)
        // The button starts hidden; the fragment decides when to show it.
        floatButton = rootView.findViewById<View>(R.id.vc_mycreated_float_button)?.apply {
            visibility = View.GONE
        }
    }

}
