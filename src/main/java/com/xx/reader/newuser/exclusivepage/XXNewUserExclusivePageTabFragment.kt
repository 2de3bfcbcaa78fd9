/*
 * Runs the new-user exclusive page as a main tab: it loads the page, shows an optional ad image,
 * and fills a list of tag-group, big-book and ad items. onLaunchSuccess sets up listeners, starts
 * the load and watches an anchor tag id. On a good result, onDataInit fills the adapter and then
 * buildBookList swaps the tag-group, big-book and ad items for recommendations. While the list
 * scrolls, the tag group is pinned into a fixed container above the list, the focused tag follows
 * the visible big-book item, and an over-scroll past the end can switch tabs. Login broadcasts,
 * resumes, same-tab clicks and the empty view's button all reload the page.
 */
package com.xx.reader.newuser.exclusivepage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.MainActivity
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.define.LoadSignal
import com.ixlefen.reader.zebra.utils.CastUtils
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.dialog.handler.MainTabDialogControl
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.homepage.listpage.view.OverScrollRecyclerView
import com.xx.reader.main.IMainTabContainer
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExclusivePageBean
import com.xx.reader.newuser.exclusivepage.item.NewUserAdViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserBigBookViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserBookTagGroupViewItem
import com.xx.reader.newuser.viewmodel.XXNewUserMainViewModel
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.loader.ObserverEntity

/**
 * Fills and scrolls the list in mPageFrameView through mAdapter, with data loaded by mViewModel;
 * as a main-tab container it also handles same-tab clicks and key events.
 */
class XXNewUserExclusivePageTabFragment : BasePageFrameFragment<XXNewUserExclusivePageViewDelegate, XXNewUserExclusivePageViewModel>(), MainTabDialogControl,IMainTabContainer {

    companion object {
        /**
         * Log tag for every Logger call in this fragment.
         */
        const val TAG = "XXNewUserExclusivePageTabFragment"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate, before the page frame launches, so login changes are heard until
        // onActivityFinish unregisters; if activity is null here, nothing is registered.
        registerReceiver()
    }

    override fun onCreatePageFrameViewDelegate(context: Context): XXNewUserExclusivePageViewDelegate {
        return XXNewUserExclusivePageViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class< XXNewUserExclusivePageViewModel> {
        return  XXNewUserExclusivePageViewModel::class.java
    }

    override fun onLaunchSuccess(container: View, pageInfo: Bundle, savedInstanceState: Bundle?) {
        Logger.d(TAG, "onLaunchSuccess: ")
        initClickListener()
        initOverScrollListener()
        loadData(0)
        val loadType = LoadSignal.createSignal(0)
        mViewModel.loadData(this,loadType)
        // Each new anchor value is a tag id, and the list scrolls to the big-book item with that
        // tag.
        mViewModel.getAnchorLiveData().observe(this, object : Observer<Int> {
            override fun onChanged(value: Int) {
                onAnchorChanged(value)
            }

            private fun onAnchorChanged(anchor: Int) {
                anchorTargetItemView(anchor)
            }
        })
        bindStat()
    }

    /**
     * Set when anchorTargetItemView starts a programmatic scroll; the scroll listener clears it
     * once the list goes idle, so the 48dp shift follows only anchor scrolls, not user flings.
     */
    private var isAutoScrolling = false
    private fun anchorTargetItemView(anchor: Int) {
        // Prefers the first big-book item whose tag id equals the anchor; if none matches, falls
        // back to the first big-book item of any tag.
        var targetItem = mAdapter.data.firstOrNull {
            it is NewUserBigBookViewItem && it.getTagId() == anchor
        }
        if (targetItem == null) {
            targetItem = mAdapter.data.firstOrNull {
                it is NewUserBigBookViewItem
            }
        }
        // indexOf(null) gives -1 when there is no big-book item at all, so the list does not move
        // and isAutoScrolling stays false.
        val item = mAdapter.data.indexOf(targetItem)
        if (item >= 0) {
            mPageFrameView.recyclerView.smoothScrollToPosition(item)
            isAutoScrolling = true
        }
    }

    /**
     * Each resume re-pins or restores the tag group for the current scroll position, then reloads
     * the whole page.
     */
    override fun IOnResume() {
        super.IOnResume()
        resettleTagGroup()
        onRefresh()
    }

    override fun onRefresh() {
        // onRefresh can come from the login receiver, resume or tab clicks; the null check skips
        // the reload while there is no view model.
        if (mViewModel == null) {
            return
        }
        loadData(0)
        val loadType = LoadSignal.createSignal(0)
        mViewModel.loadData(this, loadType)
    }

    override fun onLoadMoreRequested() {
        // There is no paging: every load-more request is ended at once, so the list holds only
        // what the page load returned.
        mAdapter.loadMoreEnd()
    }

    override fun onDataInit(observerInfo: ObserverEntity<*>) {
        // On success the ad image, the list items and then the book-list observer are set up in
        // that order; on failure either the main view model is told or the empty view shows.
        val checkDataStatus = checkDataStatus(observerInfo)
        if (checkDataStatus) {
            val newUserExclusivePageBean = observerInfo.zebra.getData() as XXNewUserExclusivePageBean?
            val ad = newUserExclusivePageBean?.data?.ad
            if (ad != null) {
                YWImageLoader.loadImage(mPageFrameView.getAdImageView(), ad.imgUrl)
                mPageFrameView.getAdImageView()?.setOnClickListener {
                    // A failing URL is only printed, so the click is still reported to
                    // EventTrackAgent.
                    try {
                        URLCenter.excuteURL(activity, ad.qurl)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    EventTrackAgent.onClick(it)
                }
                mPageFrameView.getAdImageView()?.visibility = View.VISIBLE
            } else {
                mPageFrameView.getAdImageView()?.visibility = View.GONE
            }
            val adapterPack = observerInfo.zebra
            // The pack's items replace all adapter data; buildBookList then swaps out the
            // tag-group, big-book and ad items.
            mAdapter.setNewData(adapterPack.getViewBindItems())
            mAdapter.loadMoreComplete()
            mPageFrameView.showView(mPageFrameView.recyclerView)
            buildBookList()
        } else {
            val newUserExclusivePageBean = observerInfo.zebra.getData() as XXNewUserExclusivePageBean?
            val code = newUserExclusivePageBean?.code
            // Error code 11061 is handed to the hosting activity's main view model
            if (code != null && code == 11061) {
                // The method returns before the empty view shows only when the activity is a
                // ViewModelStoreOwner; in any other activity the empty view still appears.
                activity?.let {
                    if (it is ViewModelStoreOwner) {
                        ViewModelProvider(it).get(XXNewUserMainViewModel::class.java).notifyExclusivePageInvalid()
                        return
                    }
                }
            }
            mPageFrameView.showView(mPageFrameView.emptyView)
        }
    }

    private fun buildBookList() {
        // The observer has this fragment as its lifecycle owner, and the cast assumes every value
        // is an ObserverEntity.
        mViewModel.getBookListLiveData()?.observe(this, Observer { value ->
            val observeEntity = CastUtils.cast(value) as ObserverEntity<*>
            val adapterPack = observeEntity.zebra
            val recommendListItem = adapterPack.getViewBindItems()
            if (recommendListItem != null) {
                val finalList = ArrayList<Any>()
                // Keeps adapter items of all other types in their order, then appends the
                // recommendations: [a, tagGroup, bigBook, ad] plus [r1, r2] becomes [a, r1, r2].
                mAdapter.data.forEach {
                    if (!(it is NewUserBookTagGroupViewItem
                                    || it is NewUserBigBookViewItem
                                    || it is NewUserAdViewItem)) {
                        finalList.add(it)
                    }
                }
                finalList.addAll(recommendListItem)
                // The list is empty only when nothing was kept and no recommendations came back;
                // in that case the empty view replaces the list.
                if (finalList.size != 0) {
                    mAdapter.setNewData(finalList)
                    mAdapter.loadMoreComplete()
                } else {
                    mPageFrameView.showView(mPageFrameView.emptyView)
                }
            } else {
                mPageFrameView.showView(mPageFrameView.emptyView)
            }
        })
    }

    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.i(TAG, "loginReceiver onReceive. LoginManager.isLogin()=${LoginManager.isLogin()}", true)
            // Only these two actions are in the filter, so at most one of isLogout and isLogin is
            // true.
            val isLogout = TextUtils.equals(intent.action, "com.xx.reader.login.out")
            val isLogin = TextUtils.equals(intent.action, "com.xx.reader.loginok")
            Logger.i(TAG, "loginReceiver onReceive. isLogout = $isLogout isLogin = $isLogin", true)

            // Refreshes when the action matches LoginManager's current state, which is already
            // updated when the broadcast arrives: logout while logged out, or login while logged in.
            if ((!LoginManager.isLogin() && isLogout) ||
                    (LoginManager.isLogin() && isLogin)) {
                onRefresh()
            }
        }
    }

    override fun onActivityFinish() {
        super.onActivityFinish()
        unregisterReceiver()
    }

    private fun registerReceiver() {
        activity?.let {
            val intentFilter = IntentFilter()
            intentFilter.addAction("com.xx.reader.loginok")
            intentFilter.addAction("com.xx.reader.login.out")
            it.registerReceiver(loginReceiver, intentFilter)
        }
    }

    private fun unregisterReceiver() {
        activity?.let {
            try {
                // Unregistering a receiver that was never registered throws
                // IllegalArgumentException, for example when activity was null in onCreate; the
                // catch logs it instead.
                it.unregisterReceiver(loginReceiver)
            } catch (e: Exception) {
                Logger.e(TAG, "onActivityFinish | error = ${e.message}")
            }
        }
    }

    private fun initClickListener() {
        // Opens search with empty arguments; the click is reported even when activity is null.
        mPageFrameView.getSearchView()?.setOnClickListener {
            activity?.let {
                MainBridge.goSearch(it, "", "")
            }
            EventTrackAgent.onClick(it)
        }
        val emptyView = mPageFrameView.emptyView
        if (emptyView is EmptyView) {
            // The retry button shows the loading view first and then reloads the page data.
            emptyView.buttonView.setOnClickListener {
                mPageFrameView.showView(mPageFrameView.loadingView)
                onRefresh()
                val loadType = LoadSignal.createSignal(0)
                mViewModel.loadData(this, loadType)
                EventTrackAgent.onClick(it)
            }
        }
    }

    private fun initOverScrollListener() {
        val recyclerView = mPageFrameView.recyclerView
        // Only an OverScrollRecyclerView gets these hooks; a plain RecyclerView gets no tab switch
        // on over-scroll and no tag-group pinning or focus updates while scrolling.
        if (recyclerView is OverScrollRecyclerView) {
            recyclerView.setIOverScroll(object : OverScrollRecyclerView.IOverScroll{
                override fun onOverScroll(event: MotionEvent?) {
                    loadMoreEndGotoBookstore()
                }

            })
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // When an anchor scroll settles, the list is pulled back by the
                        // common_dp_48 dimension; a negative dy moves the content down. Clearing
                        // the flag first means the idle event after this shift does not repeat it.
                        if (isAutoScrolling) {
                            isAutoScrolling = false
                            val offsetY = -(YWResUtil.getDimension(context, R.dimen.common_dp_48).toInt())
                            mPageFrameView.recyclerView.smoothScrollBy(0, offsetY)
                        }
                    }
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Runs on every scroll callback, so the pinning and the tag focus follow the
                    // list as it moves.
                    resettleTagGroup()
                    resetTabFocused()
                }
            })
        }
    }

    // Pins the tag group into the top container once its placeholder scrolls above the list
    private fun resettleTagGroup() {
        // Bails out when there is no tag-group item or its tag group view is null.
        mAdapter?.let { adapter ->
            adapter.data?.let {
                mPageFrameView?.let {
                    val tagGroupItemView = mAdapter.data.firstOrNull {
                        it is NewUserBookTagGroupViewItem
                    } as? NewUserBookTagGroupViewItem ?: return
                    val tagGroupView = tagGroupItemView.getTagGroupView() ?: return
                    val tagGroupPlaceholder = tagGroupItemView.getPlaceholderView()
                    // Both positions are window coordinates, so they can be compared directly; a
                    // null placeholder leaves the position at [0, 0].
                    val tgpLocation = IntArray(2)
                    tagGroupPlaceholder?.getLocationInWindow(tgpLocation)

                    var recyclerRectLocation = IntArray(2)
                    mPageFrameView.recyclerView?.getLocationInWindow(recyclerRectLocation)

                    val layoutManager = mPageFrameView.recyclerView?.layoutManager
                    val scrollFirstItem = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                    // When the layout manager is not a LinearLayoutManager, position 0 is used.
                    val scrollFirstItemView = adapter.getItem(scrollFirstItem ?: 0) as? BaseViewBindItem
                    // Pins only while the first visible item is a big-book or tag-group item and
                    // the placeholder top is above the list top, for example a placeholder at y
                    // 150 against a list at y 200. The view is removed from its old parent before
                    // addView because a view can have only one parent.
                    if ((scrollFirstItemView is NewUserBigBookViewItem
                                    || scrollFirstItemView is NewUserBookTagGroupViewItem)
                            && tgpLocation[1] < recyclerRectLocation[1]) {
                        mPageFrameView.getTagGroupContainer()?.removeAllViews()
                        (tagGroupView.parent as? ViewGroup)?.removeView(tagGroupView)
                        mPageFrameView.getTagGroupContainer()?.addView(tagGroupView)
                        mPageFrameView.getTagGroupContainer()?.visibility = View.VISIBLE
                    } else {
                        // Otherwise the container hides and the item puts its tag group view back
                        // into its own layout.
                        mPageFrameView.getTagGroupContainer()?.visibility = View.GONE
                        tagGroupItemView.restoreTagGroupView()
                    }
                }
            }
        }
    }

    /**
     * Picks the tag to highlight in the tag group from the first visible item and the item after
     * it.
     */
    private fun resetTabFocused() {
        val layoutManager = mPageFrameView.recyclerView.layoutManager
        val scrollFirstItem = (layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        val scrollFirstItemView = YWCollectionUtil.safeGet(mAdapter.data, scrollFirstItem)
        val tagGroupItemView = mAdapter.data.firstOrNull {
            it is NewUserBookTagGroupViewItem
        } as? NewUserBookTagGroupViewItem
        // With a list height of 1600 and the next item's top view at window y 500, the test 0 <
        // 500 < 800 passes, so the next item's tag takes focus; at y 900 the first item's tag
        // keeps focus. If the next item is not a big-book item, the focus is left unchanged.
        if (scrollFirstItemView is NewUserBigBookViewItem) {
            val nextItem = YWCollectionUtil.safeGet(mAdapter.data, scrollFirstItem + 1)
            if (nextItem != null && nextItem is NewUserBigBookViewItem) {
                val topItemView = nextItem.getTopView()
                val tiLocation = IntArray(2)
                topItemView?.getLocationInWindow(tiLocation)
                if (tiLocation[1] < mPageFrameView.recyclerView.height / 2 && tiLocation[1] > 0) {
                    tagGroupItemView?.setFocusedTag(nextItem.getTagId())
                } else {
                    tagGroupItemView?.setFocusedTag(scrollFirstItemView.getTagId())
                }
            }
        } else {
            // Any other first item clears the focus.
            tagGroupItemView?.setFocusedTag(null)
        }
    }

    private fun loadMoreEndGotoBookstore() {
        var state = mPageFrameView.loadMoreView.getLoadMoreStatus()
        // Does nothing unless the load-more view reports status 4.
        if (state != 4) {
            return
        }
        val height = mPageFrameView.recyclerView.bottom
        // With the list bottom at 1400 the threshold is 200, so a translationY of -250 switches to
        // the tab named bookweb_recommend_tab, while -150 or any positive value does not.
        val threshold = height / 7
        if (mPageFrameView.recyclerView.translationY < 0) {
            if (Math.abs(mPageFrameView.recyclerView.translationY) > threshold) {
                (activity as? MainActivity)?.goOtherTabWithOutUser("bookweb_recommend_tab")
            }
        }

    }

    private fun bindStat() {
        // The content view gets the page stat; the search and ad views get their own click stats,
        // each skipped when that view is null.
        StatisticsBinder.bindPageStat(mPageFrameView.contentView, NewUserFirstOpenStat)
        mPageFrameView.getSearchView()?.let {
            StatisticsBinder.bindViewStat(it, NewUserSearchStat)
        }
        mPageFrameView.getAdImageView()?.let {
            StatisticsBinder.bindViewStat(it, AppStaticButtonStat("aid_youshangjiao"))
        }
    }

    override fun onSameMainTabTabClick() {
        if (mPageFrameView == null) {
            return
        }
        // Without a swipe refresh layout the click is ignored; otherwise the list jumps to the top
        // and the spinner shows while onRefresh reloads.
        val loadingView = mPageFrameView.swipeRefreshLayout ?: return
        mPageFrameView.recyclerView.scrollToPosition(0)
        loadingView.setRefreshing(true)
        onRefresh()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is always consumed: it switches to the tab named bookstand_tab when the host is
        // MainActivity, and does nothing in any other activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity != null) {
                (activity as? MainActivity)?.goOtherTabWithOutUser("bookstand_tab")
            }
            return true
        }

        // Other keys go to IMainTabContainer's onKeyDown, which the qualified super call selects.
        return super<IMainTabContainer>.onKeyDown(keyCode, event)
    }
}
