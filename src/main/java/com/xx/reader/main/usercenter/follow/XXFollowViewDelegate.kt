/*
 * Sets up the frame of the follow list page. createViewParams names the container layout and the
 * list, refresh, empty, error and load-more views. initRootView then wires up the title bar, the
 * loading animation and the empty page. The back button, empty view and empty-page button are
 * exposed read-only so a caller can attach behavior to them; they stay null until initRootView has
 * run.
 */
package com.xx.reader.main.usercenter.follow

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

/*
    包含控件:
        返回按钮
        标题栏
 */
class XXFollowViewDelegate(_context: Context) : BasePageFrameViewDelegate(_context) {

    var backButton: ImageView? = null
        private set

    private var titleView: TextView? = null

    private var titleBar: View? = null

    var emptyGotoButton: TextView? = null
        private set

    var emptyView: View? = null
        private set

    /**
     * 初始化导航栏
     */
    private fun initTitleBar() {
        // 标题栏
        titleBar = rootView.findViewById(R.id.common_titler)
        // 左侧返回按钮
        backButton = rootView.findViewById(com.qq.reader.ad.R.id.profile_header_left_back)
        // 标题
        titleView = rootView.findViewById(R.id.profile_header_title)
        titleView?.text = YWResUtil.getString2(context, R.string.my_follow)
    }

    /**
     * The list, swipe-refresh, empty and error views are looked up by these ids; the view given to
     * setErrorViewId is the one that initRootView later gives the loading animation.
     */
    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            R.layout.xx_follow_list_container,
            R.id.list_layout
        )
            .setEmptyViewId(R.id.loading_failed_layout) // 错误视图
            .setSwipeRefreshId(R.id.pull_down_list) // 下拉刷新
            .setErrorViewId(R.id.loading_layout) // 加载中视图
            .setLoadMoreView(CommonLoadMoreView()) // 加载更多
            .build()
    }

    /**
     * Each step reads views from rootView or errorView, so this must run only after the base
     * delegate has inflated the frame.
     */
    override fun initRootView(contentView: View) {
        initTitleBar()
        LottieUtil.applyLoadingAnimation(
            context,
            errorView.findViewById<LottieAnimationView>(R.id.default_progress)
        )
        initEmptyView()
    }

    /**
     * 初始化空页面
     */
    private fun initEmptyView() {
        emptyView = rootView.findViewById(R.id.follow_list_empty)
        addVisibleView(emptyView)
        emptyGotoButton = rootView.findViewById(R.id.follow_list_empty_goto_bookstore)
    }
}
