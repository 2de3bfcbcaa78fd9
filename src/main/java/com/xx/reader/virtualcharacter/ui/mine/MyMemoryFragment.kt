/*
 * Shows a paged list of saved memories, backed by MyMemoryViewModel and drawn through
 * MyCreatedViewDelegate. Loads with signal 0 run at launch, on refresh and on every resume. Each
 * result reaches onDataInit, which switches the frame between the list and an empty view that also
 * serves as the error state.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelStoreOwner
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.ixlefen.reader.zebra.loader.ObserverEntity

class MyMemoryFragment : BasePageFrameFragment<MyCreatedViewDelegate, MyMemoryViewModel>() {
    override fun initEnterData(bundle: Bundle?): Boolean {
        // Pull-to-refresh and load-more are both on. The fragment's arguments, or an empty Bundle
        // when there are none, become the page info.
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
            // A successful load with no items shows the empty view with no button. Its texts are
            // set only when the empty view is a CommonEmptyView; otherwise it appears unchanged.
            if (observerList.isNullOrEmpty()) {
                // 空页面
                mPageFrameView.showView(mPageFrameView.emptyView)
                (mPageFrameView.emptyView as? CommonEmptyView)?.let {
                    it.setTitle("还没有相关内容哦")
                    it.setDesc("长按消息保存的梦境会出现在这里")
                    it.setButtonVisible(false)
                }
            } else {
                mPageFrameView.showView(mPageFrameView.recyclerView)
                // The full item list replaces the adapter's data, and loadMoreComplete ends any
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
                // Retry shows the error view, then reloads from the first page through onRefresh.
                it.setButton("点击重试") {
                    mPageFrameView.showView(mPageFrameView.errorView)
                    onRefresh()
                }
            }
        }
    }

    override fun onLaunchSuccess(container: View, pageInfo: Bundle, bundle: Bundle?) {
        loadData(0)
        StatisticsBinder.bindPageStatistical(this.view, AppStaticPageStat("ai_my_memory_page"))
    }

    override fun onRefresh() {
        loadData(0)
    }

    override fun onResume() {
        super.onResume()
        // Every resume reloads from page 1, because signal 0 resets the view model's page counter.
        onRefresh()
    }

    override fun onCreatePageFrameViewDelegate(context: Context): MyCreatedViewDelegate {
        return MyCreatedViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<MyMemoryViewModel> {
        return MyMemoryViewModel::class.java
    }

    override fun showProgress(@StringRes strId: Int) {
        ProgressDialogHelper.show(this, strId)
    }

    /**
     * The view model is scoped to this fragment.
     */
    override fun getViewModelStoreOwner(): ViewModelStoreOwner = this
}
