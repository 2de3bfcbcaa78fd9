/*
 * Shows the user's paged stories, backed by MyStoryViewModel and drawn through
 * MyCreatedViewDelegate. Launch, refresh, resume and the retry button all load with signal 0,
 * which restarts paging at page 1. onDataInit then shows the list, an empty state, or the empty
 * view reused as an error screen with a retry button.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.ixlefen.reader.zebra.loader.ObserverEntity

class MyStoryFragment : BasePageFrameFragment<MyCreatedViewDelegate, MyStoryViewModel>() {
    override fun initEnterData(bundle: Bundle?): Boolean {
        // Both pull-to-refresh and load-more are on, and missing arguments become an empty Bundle.
        mLaunchParams = LaunchParams.Builder()
            .setPullRefreshEnable(true)
            .setLoadMoreEnable(true)
            .build()
        mPageInfo = this.arguments ?: Bundle()
        return true
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        if (entity.isSuccess()) {
            val observerList = entity.zebra.getViewBindItems()
            // The empty state has a blank description and no button. Its texts are applied only if
            // the empty view is a CommonEmptyView.
            if (observerList.isNullOrEmpty()) {
                // 空页面
                mPageFrameView.showView(mPageFrameView.emptyView)
                (mPageFrameView.emptyView as? CommonEmptyView)?.let {
                    it.setTitle("还没有相关内容哦")
                    it.setDesc("")
                    it.setButtonVisible(false)
                }
            } else {
                mPageFrameView.showView(mPageFrameView.recyclerView)
                // setNewData replaces the whole adapter list, then loadMoreComplete clears the
                // pending load-more state.
                mAdapter.setNewData(entity.zebra.getViewBindItems())
                mAdapter.loadMoreComplete()
            }
        } else {
            mPageFrameView.showView(mPageFrameView.emptyView)
            (mPageFrameView.emptyView as? CommonEmptyView)?.let {
                it.setTitle("网络加载异常")
                it.setDesc("请稍后再试")
                it.setButtonVisible(true)
                // Tapping retry switches to the error view before reloading.
                it.setButton("点击重试") {
                    mPageFrameView.showView(mPageFrameView.errorView)
                    onRefresh()
                }
            }
        }
    }

    override fun onLaunchSuccess(container: View, pageInfo: Bundle, bundle: Bundle?) {
        loadData(0)
        // Page statistics are bound to the fragment's root view under the my_story key.
        StatisticsBinder.bindPageStatistical(this.view, AppStaticPageStat("my_story"))
    }

    override fun onRefresh() {
        loadData(0)
    }

    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    override fun onCreatePageFrameViewDelegate(context: Context): MyCreatedViewDelegate {
        return MyCreatedViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<MyStoryViewModel> {
        return MyStoryViewModel::class.java
    }

    override fun showProgress(@StringRes strId: Int) {
        ProgressDialogHelper.show(this, strId)
    }

}
