/*
 * Shows the user's created characters as a paged list on top of the page-frame base class. It
 * supplies a view delegate and a view model class, enables pull-to-refresh and load-more, and in
 * onDataInit chooses between the list, an empty prompt and a retryable error state. Loading always
 * starts from page 0: on launch, on refresh and on every resume.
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

class MyCharacterFragment :
    BasePageFrameFragment<MyCreatedViewDelegate, MyCharacterViewModel>() {

    override fun onCreatePageFrameViewDelegate(context: Context): MyCreatedViewDelegate {
        return MyCreatedViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<MyCharacterViewModel> {
        return MyCharacterViewModel::class.java
    }

    override fun initEnterData(intent: Bundle?): Boolean {
        // Launch parameters and page info are set here, and returning true lets the page launch.
        // Missing arguments fall back to an empty Bundle.
        mLaunchParams = LaunchParams.Builder().setPullRefreshEnable(true).setLoadMoreEnable(true).build()
        mPageInfo = arguments ?: Bundle()
        return true
    }

    override fun showProgress(@StringRes res: Int) {
        ProgressDialogHelper.show(this, res)
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        if (entity.isSuccess()) {
            // A successful load with no items shows the empty view with a prompt to create a
            // character and no button.
            if (entity.zebra.getViewBindItems().isNullOrEmpty()) {
                mPageFrameView.showView(mPageFrameView.emptyView)
                (mPageFrameView.emptyView as? CommonEmptyView)?.run {
                    setTitle("还没有相关内容哦")
                    setDesc("快创建你的梦中人")
                    setButtonVisible(false)
                }
            } else {
                mPageFrameView.showView(mPageFrameView.recyclerView)
                mAdapter.setNewData(entity.zebra.getViewBindItems())
                // Marks any pending load-more as finished once the new items are in place.
                mAdapter.loadMoreComplete()
            }
        } else {
            mPageFrameView.showView(mPageFrameView.emptyView)
            (mPageFrameView.emptyView as? CommonEmptyView)?.run {
                setTitle("网络加载异常")
                setDesc("请稍后再试")
                setButtonVisible(true)
                setButton("点击重试") {
                    // Retrying first switches to the error view, then reloads from page 0 through
                    // onRefresh.
                    mPageFrameView.showView(mPageFrameView.errorView)
                    this@MyCharacterFragment.onRefresh()
                }
            }
        }
    }

    override fun onLaunchSuccess(container: View, pageInfo: Bundle, launchInfo: Bundle?) {
        loadData(0)

        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("ai_my_character_page"))
    }

    override fun onRefresh() {
        loadData(0)
    }

    override fun onResume() {
        super.onResume()
        // Re-fetches from page 0 each time this page becomes visible again, so the list reflects
        // changes made elsewhere.
        this.onRefresh()
    }
}
