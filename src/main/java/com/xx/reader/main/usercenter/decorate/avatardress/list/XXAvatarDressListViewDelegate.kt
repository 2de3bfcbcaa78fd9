/*
 * Supplies the page-frame layout for the avatar dress list: the container layout, its list,
 * pull-to-refresh, load-more footer and state views, plus a separate empty view that callers read
 * through getEmptyView.
 */
package com.xx.reader.main.usercenter.decorate.avatardress.list

import android.content.Context
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.qq.reader.pageframe.view.CommonLoadMoreView
import com.xx.reader.R

class XXAvatarDressListViewDelegate(context: Context) : BasePageFrameViewDelegate(context) {

    private var emptyView2: View? = null
    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            R.layout.xx_avatar_dress_list_container,
            R.id.list_layout
        )
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(CommonLoadMoreView())
            .build()
    }

    /**
     * The loading animation is applied to the progress view inside the view registered as the
     * error view; the extra empty view is found in the content and registered with addVisibleView.
     */
    override fun initRootView(contentView: View) {
        LottieUtil.applyLoadingAnimation(
            context,
            errorView.findViewById<LottieAnimationView>(R.id.default_progress)
        )
        emptyView2 = contentView.findViewById(R.id.avatar_dress_list_empty)
        addVisibleView(emptyView2)
    }

    fun getEmptyView(): View? {
        return emptyView2
    }
}
