/*
 * Builds the view layer of the new-user exclusive page. It tells the page frame which layout and
 * child ids to use for the list, empty, error, pull-to-refresh and load-more views. When the root
 * view is set up, it finds the top tag group, starts the loading animation and grows the top
 * placeholder by the status bar height.
 */
package com.xx.reader.newuser.exclusivepage

import android.content.Context
import android.view.View
import android.widget.FrameLayout

import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.xx.reader.R
import com.xx.reader.homepage.listpage.XXHomePageLoadMoreView
import com.ixlefen.baseutil.YWDeviceUtil


class XXNewUserExclusivePageViewDelegate(context: Context) : BasePageFrameViewDelegate(context) {
    private var placeholderView: View? = null
    private var topTagGroup: FrameLayout? = null

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            R.layout.xx_new_user_exclusive_page_list_container,
            R.id.list_layout
        )
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(XXHomePageLoadMoreView())
            .build()
    }

    /**
     * initTopTagGroup runs first, so getTopTagGroup returns the container once this method has
     * run; before that it returns null.
     */
    override fun initRootView(contentView: View) {
        initTopTagGroup()
        LottieUtil.applyLoadingAnimation(
            context,
            errorView.findViewById<LottieAnimationView>(R.id.default_progress)
        )
        placeholderView = contentView.findViewById(R.id.newuser_top_placeholder)
        // Runs once per root view; a second call would add the status bar height again.
        adjustPlaceholderHeight()
    }

    /**顶部占位视图的高度加上状态栏高度
     */
    private fun adjustPlaceholderHeight() {
        val statusBarHeight = YWDeviceUtil.getStatusBarHeight()
        val layoutParam = placeholderView?.layoutParams
        if (layoutParam != null) {
            // Adds to the height set in the layout; for example, a 48px placeholder with a 24px
            // status bar becomes 72px.
            layoutParam.height = layoutParam.height + statusBarHeight
        }
        // Setting layoutParams again makes the view request a new layout, so the changed height
        // takes effect.
        placeholderView?.layoutParams = layoutParam
    }

    private fun initTopTagGroup() {
        topTagGroup = rootView.findViewById(R.id.new_user_top_tag_group)
    }

    fun getTopTagGroup(): FrameLayout? {
        return topTagGroup
    }

}
