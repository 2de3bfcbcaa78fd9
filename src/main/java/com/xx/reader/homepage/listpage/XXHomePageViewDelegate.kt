/*
 * Builds the home list page's views. createViewParams gives the base frame the layout and the ids
 * for the list, empty, swipe-refresh and error views plus a custom load-more footer. initRootView
 * then looks up the title-bar and bookstore-hint views that the tab fragment reads and wires.
 * Those views are lateinit fields, so they can be read only after initRootView has run.
 */
package com.xx.reader.homepage.listpage

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.utils.LottieUtil
import com.qq.reader.pageframe.define.PageFrameViewParams
import com.qq.reader.pageframe.view.BasePageFrameViewDelegate
import com.xx.reader.R


class XXHomePageViewDelegate(_context: Context):
    BasePageFrameViewDelegate(_context) {

    override fun createViewParams(): PageFrameViewParams {
        return PageFrameViewParams.Builder(
            R.layout.xx_homepage_list_container, R.id.list_layout
        )
            .setEmptyViewId(R.id.loading_failed_layout)
            .setSwipeRefreshId(R.id.pull_down_list)
            .setErrorViewId(R.id.loading_layout)
            .setLoadMoreView(XXHomePageLoadMoreView())
            .build()
    }

    /**
     * 标题容器
     */
    lateinit var titleContainer: View

    /**
     * 标题日期文案
     */
    lateinit var titleTimeTv: TextView

    /**
     * 标题搜索按钮
     */
    lateinit var titleSearchImg: ImageView

    /**
     * 底部Tip前往书城
     */
    lateinit var bookstoreContainer: View

    /**
     * bookstore文案
     */
    lateinit var bookstoreDesc: TextView

    /**
     * 点击前往书城按钮
     */
    lateinit var bookstoreGoto: TextView

    /**
     * 标题栏初始化
     */
    private fun initTitleViews() {
        titleContainer = contentView.findViewById(R.id.homepage_title_container)
        titleTimeTv = contentView.findViewById(R.id.homepage_title_time)
        titleSearchImg = contentView.findViewById(R.id.homepage_title_search)
        // Adds the status bar height to the existing top padding so the title sits below the
        // status bar; left, right and bottom padding become 0.
        titleContainer.setPadding(
            0, titleContainer.paddingTop + CommonConstant.STATUS_BAR_HEIGHT,
            0, 0
        )
    }

    private fun initBookstoreViews() {
        bookstoreContainer = contentView.findViewById(R.id.homepage_bookstore_container)
        // Starts hidden; the fragment's showBookstorePop is what makes it visible.
        bookstoreContainer.visibility = View.GONE
        bookstoreDesc = contentView.findViewById(R.id.homepage_bookstore_desc)
        bookstoreGoto = contentView.findViewById(R.id.homepage_bookstore_goto)
    }

    override fun initRootView(contentView: View) {
        initTitleViews()
        initBookstoreViews()
        // The loading animation goes into the default_progress view inside errorView, which is the
        // loading layout.
        LottieUtil.applyLoadingAnimation(
            context,
            errorView.findViewById<LottieAnimationView>(R.id.default_progress)
        )
    }

    val containerView: View?
        get() = rootView
}
