/*
 * Shows a paged home recommendation list inside a main tab and tracks which page to request next
 * and whether the server has run out of items. loadData stamps the current pageIndex into the
 * request bundle. onDataInit and onDataAddMore then advance pageIndex after good data, while an
 * empty load-more page sets loadMoreEndTag. That flag is what allows pulling the list past its end
 * to switch to the bookstore tab. onRefresh, onResume and the empty-view retry all reset the
 * counter and flag before reloading. Scrolling refreshes the title date from the item near the top
 * of the screen and can reveal a bookstore hint that fades out after three seconds.
 */
package com.xx.reader.homepage.listpage

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation

import androidx.annotation.RequiresApi
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.activity.MainActivity
import com.qq.reader.appconfig.Config
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticDialogStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.dialog.handler.MainTabDialogControl
import com.qq.reader.view.dialog.handler.MainTabDialogHelper
import com.xx.reader.MainBridge
import com.xx.reader.homepage.listpage.view.OverScrollRecyclerView
import com.xx.reader.homepage.listpage.viewbinditems.XXHomePageItem
import com.xx.reader.main.IMainTabContainer
import com.xx.reader.main.MainTabContainerUtil
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.loader.ObserverEntity

class XXHomePageTabFragment : BasePageFrameFragment<XXHomePageViewDelegate, XXHomePageViewModel>(),
    IMainTabContainer, MainTabDialogControl {

    /**
     * Next page number to request; starts at 1, goes back to 1 in resetPageIndexAndTag, and rises
     * only through accentPageIndex when checkDataStatus accepts the response.
     */
    private var pageIndex = 1

    /**
     * Set when a load-more returns no items; loadMoreEndGotoBookstore does nothing unless it is
     * true.
     */
    private var loadMoreEndTag = false

    /**
     * Read once when the fragment is constructed and cleared after the hint is shown, so the hint
     * appears at most once per fragment instance.
     */
    private var shouldShowPop = Config.UserConfig.needShowBookstorePop()

    companion object {
        const val TAG = "XXHomePageTabFragment"
        // Adapter position that must become the last visible one (or be passed) before the
        // bookstore hint may appear, i.e. the fifth item.
        const val BOOKSTORE_GOTO = 4
    }

    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun loadData(loadType: Int, bundle: Bundle?) {
        // A null bundle is replaced so the page number is always sent; a non-null caller bundle is
        // modified in place.
        val params = bundle ?: Bundle()
        params.putInt("pageNo", pageIndex)
        super.loadData(loadType, params)
    }

    override fun onDataAddMore(entity: ObserverEntity<*>) {
        if (entity.isSuccess()) {
            if (entity.zebra.getViewBindItems()?.isNotEmpty() == true) {
                mAdapter.addData(entity.zebra.getViewBindItems()!!)
                mAdapter.loadMoreComplete() // 加载更多结束
                // Only a successful, non-empty page advances the counter; a failure leaves
                // pageIndex unchanged so a retry asks for the same page again.
                accentPageIndex(entity)
            } else {
                mAdapter.loadMoreEnd()
                loadMoreEndTag = true
            }
        } else {
            mAdapter.loadMoreFail()
        }
    }

    private fun accentPageIndex(entity: ObserverEntity<*>) {
        if (checkDataStatus(entity)) {
            pageIndex++
        }
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        super.onDataInit(entity)
        initRecommendTime()
        accentPageIndex(entity)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back switches to "bookstand_tab" when the host is a MainActivity; the result of
        // goOtherTabWithOutUser is discarded and the key is consumed either way.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            activity?.let {
                val activity = it as? MainActivity
                activity ?.run {
                    return@run goOtherTabWithOutUser("bookstand_tab")
                }
            }
            true
        } else MainTabContainerUtil.onKeyDown(this, keyCode, event)
    }

    override fun onLaunchSuccess(container: View, pageInfo: Bundle, page: Bundle?) {
        Logger.d(TAG, "onLaunchSuccess: ")
        initClickListener()
        initOverScrollListener()
        bindStat()
    }

    private fun bindStat() {
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView) {
                it?.setData("pdid", "home_page")
                it?.setData("x2", "0")
        }
        StatisticsBinder.bindStatistical(
            mPageFrameView.titleSearchImg,
            AppStaticButtonStat("search")
        )
        StatisticsBinder.bindPageStatistical(
            mPageFrameView.bookstoreContainer,
            AppStaticDialogStat("home_page_jump_hint")
        )
        StatisticsBinder.bindStatistical(
            mPageFrameView.bookstoreGoto,
            AppStaticButtonStat("jump_bookstore")
        )
    }

    private fun initClickListener() {
        mPageFrameView.titleSearchImg.setOnClickListener {
            activity?.run {
                MainBridge.jumpToSearch(this, "", "")
            }
            EventTrackAgent.onClick(it)
        }
        mPageFrameView.titleContainer.setOnClickListener {
            mPageFrameView.recyclerView.scrollToPosition(0)
            EventTrackAgent.onClick(it)
        }
        mPageFrameView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Runs on every scroll event, so the title date and the hint check follow the list
                // continuously.
                initRecommendTime()
                showBookstorePop()
            }
        })

        (mPageFrameView.emptyView as? EmptyView)?.buttonView?.setOnClickListener {
            // Retry shows the delegate's errorView, which is mapped to the loading layout, then
            // reloads starting again from page 1.
            mPageFrameView.showView(mPageFrameView.errorView)
            resetPageIndexAndTag()
            loadData(0)
            EventTrackAgent.onClick(it)
        }
    }

    /**
     * 过度滚动监听
     */
    private fun initOverScrollListener() {
        (mPageFrameView.recyclerView as? OverScrollRecyclerView)?.apply {
            setIOverScroll {
                loadMoreEndGotoBookstore()
            }
        }
    }

    /**
     * 该时间表示，我看到哪一天的时间点上
     */
    private fun initRecommendTime() {
        // If the first visible item's bottom is above half the display height, most of it has
        // scrolled away, so the next item's date is shown instead. Example: display height 2000
        // gives 1000; first visible index 3 with bottom 400 moves to index 4. On an empty list the
        // position is -1 and the view is null, so bottom 0 makes the index 0, and the size check
        // then skips the update.
        if (mPageFrameView.recyclerView.layoutManager is LinearLayoutManager) {
            val layoutManager =
                mPageFrameView.recyclerView.layoutManager as LinearLayoutManager
            // 找出当前屏幕中对应的第一个数据索引
            var index = layoutManager.findFirstVisibleItemPosition()
            // 找出第一个数据对应的item
            val view = layoutManager.findViewByPosition(index)
            val viewBottom = view?.bottom ?: 0
            val defaultDisplay = activity?.windowManager?.defaultDisplay
            val many = (defaultDisplay?.height ?: 0) / 2
            if (viewBottom < many) {
                index += 1
            }
            // Clamps any remaining negative position before it is used as a list index.
            if (index < 0) {
                index = 0
            }
            if (index < mAdapter.data.size) {
                val item = mAdapter.data[index] as BaseViewBindItem
                (item as? XXHomePageItem)?.apply {
                    mPageFrameView.titleTimeTv.text = getItemData()?.recommendDate
                }
            }
        }
    }

    /**
     * 加载更多过度滚动之后跳转到书城
     */
    private fun loadMoreEndGotoBookstore() {
        if (!loadMoreEndTag) {
            return
        }
        // The threshold is one seventh of the list's bottom coordinate. For example, a bottom of
        // 1400 gives 200, so the list must be translated upward (negative translationY) by more
        // than 200 px before the tab switch happens.
        val few = mPageFrameView.recyclerView.bottom / 7
        if (mPageFrameView.recyclerView.translationY < 0
            && Math.abs(mPageFrameView.recyclerView.translationY) > few
        ) {
            if (activity is MainActivity) {
                (activity as MainActivity)
                    .goOtherTabWithOutUser("bookweb_recommend_tab")
            }
        }
    }

    override fun onCreatePageFrameViewDelegate(context: Context) =
        XXHomePageViewDelegate(context)

    override fun getSupportDialogType(): Int {
        return MainTabDialogHelper.getDefaultDialogType(this)
    }

    override fun getSupportDialogOrder(): IntArray {
        return MainTabDialogHelper.getDefaultDialogOrder(this)
    }

    /**
     * Reset comes before super.onRefresh so that the reload asks for page 1.
     */
    override fun onRefresh() {
        resetPageIndexAndTag()
        super.onRefresh()
    }

    private fun resetPageIndexAndTag() {
        pageIndex = 1
        loadMoreEndTag = false
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle) =
        XXHomePageViewModel::class.java

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun showBookstorePop() {
        if (!shouldShowPop) {
            return
        }
        val layoutManager = mPageFrameView.recyclerView.layoutManager
        if (layoutManager is LinearLayoutManager) {
            // Non-linear layout managers never show the hint.
            if (layoutManager.findLastVisibleItemPosition() < BOOKSTORE_GOTO) {
                return
            }
        } else {
            return
        }
        mPageFrameView.bookstoreContainer.run {
            visibility = View.VISIBLE

            // The listener is reinstalled each time the hint is shown. The container is hidden
            // only if the host is a MainActivity.
            mPageFrameView.bookstoreGoto.setOnClickListener {
                if (activity is MainActivity) {
                    (activity as MainActivity)
                        .goOtherTabWithOutUser("bookweb_recommend_tab")
                    mPageFrameView.bookstoreContainer.visibility = View.GONE
                }
                EventTrackAgent.onClick(it)
            }
            StatisticsBinder.collectEventTarget(mPageFrameView.bookstoreContainer)
            // After 3000 ms the hint fades from full to zero alpha over 500 ms. It is then set to
            // GONE so it no longer takes touches.
            postDelayed({
                AlphaAnimation(1 * 1f, 0f).apply {
                    duration = 500
                    setAnimationListener(object : Animation.AnimationListener {
                        override fun onAnimationStart(animation: Animation?) {
                        }

                        override fun onAnimationEnd(animation: Animation?) {
                            mPageFrameView.bookstoreContainer.visibility = View.GONE
                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                        }
                    })
                }.also {
                    mPageFrameView.bookstoreContainer.startAnimation(it)
                }
            }, 3000)
            // Cleared in memory and recorded through Config, so later scroll events return early
            // at the shouldShowPop check.
            shouldShowPop = false
            Config.UserConfig.setBookstorePopShown()
        }
    }

    override fun show4TabDialog(activity: Activity?, tabType: Int) {
        MainTabDialogHelper.showTabDialogOfType(this, activity, tabType)
    }


    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    override fun onResume() {
        super.onResume()
        // Every resume discards paging state and reloads from page 1.
        resetPageIndexAndTag()
        loadData(0)
    }

    override fun onNoInitSwitchCurrentMainTab() {
        MainTabContainerUtil.onResume(this)
    }

    override fun show4TabDialog(activity: Activity?) {
        MainTabDialogHelper.showTabDialogs(this, activity)
    }

    override fun onTabClicked(bundle: Bundle?) {
        MainTabContainerUtil.onCreate(this, bundle)
    }

    override fun onSameMainTabTabClick() {
        // Guards against a view that is not built yet. Otherwise it scrolls to the top, shows the
        // refresh spinner and calls onRefresh, which resets paging.
        if (mPageFrameView == null) {
            return
        }
        if (mPageFrameView.swipeRefreshLayout == null) {
            return
        }
            mPageFrameView.recyclerView.scrollToPosition(0)
            mPageFrameView.swipeRefreshLayout.isRefreshing = true
            onRefresh()
    }


}
