/*
 * Sets up the role privilege screen inside the page frame: its layout, list, refresh, empty, error
 * and load-more views, and the title bar's position under the status bar. After initRootView runs,
 * the back button and rule text views are exposed for the page to attach behaviour to.
 */
package com.xx.reader.ugc.role.privilege

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R

class XXRolePrivilegeViewDelegate(_context: Context) : BasePageFrameViewDelegate(_context) {

    /**
     * Assigned only in bindViews, so it stays null until initRootView has run.
     */
    var leftBackView: ImageView? = null
        private set

    var ruleView: TextView? = null
        private set

    override fun initRootView(contentView: View) {
        bindViews()

        // createViewParams maps the error view to loading_layout, so this looks up the loading
        // animation inside that view.
        val lottieAnimationView =
            errorView.findViewById<LottieAnimationView>(R.id.default_progress)
        LottieUtil.applyLoadingAnimation(context, lottieAnimationView)
    }

    override fun createViewParams(): PageFrameViewParams {
        // The empty view is loading_failed_layout and the error view is loading_layout, so the
        // frame shows these layouts for those two states.
        return PageFrameViewParams.Builder(R.layout.xx_role_privilege_container, R.id.list_layout)
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    /**
     * Besides caching the two views, this sets the title container's top margin to the status bar
     * height so the title sits below the status bar; the container's layout params must be margin
     * params for the cast.
     */
    private fun bindViews() {
        leftBackView = rootView.findViewById(R.id.role_privilege_left_back)
        ruleView = rootView.findViewById(R.id.role_privilege_rule)

        (rootView.findViewById<View>(R.id.role_privilege_title_container)?.layoutParams as ViewGroup.MarginLayoutParams).topMargin =
            CommonConstant.STATUS_BAR_HEIGHT
    }
}
