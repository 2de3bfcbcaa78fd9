/*
 * Shows a list page for new users inside a parent fragment, built on a page-frame base class that
 * supplies mAdapter, mPageFrameView and mViewModel. Loading runs in two stages: loadData(0)
 * delivers the first items to onDataInit, and loadBooks feeds a separate book LiveData whose items
 * buildBookList merges after the items it keeps. Login and logout broadcasts, resume, the view
 * model's loading signal and the empty-view button all lead to onRefresh, which reruns both loads.
 * Scrolling drives three behaviours: pinning the tag group to a top container, updating which
 * column the tag group marks, and switching to the bookstore tab after overscrolling the end of
 * the list.
 */
package com.xx.reader.newuser.exclusivepage

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.MainActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.define.LoadSignal
import com.ixlefen.reader.zebra.utils.CastUtils
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.R
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.homepage.listpage.view.OverScrollRecyclerView
import com.xx.reader.main.bookstore.BookstoreLocalConfig
import com.xx.reader.main.bookstore.BookstoreMainViewModel
import com.xx.reader.net.NetReq
import com.xx.reader.newuser.exclusivepage.bean.XXNewUserExclusivePageBean
import com.xx.reader.newuser.exclusivepage.item.NewUserAdViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserArbitraryViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserBigBookViewItem
import com.xx.reader.newuser.exclusivepage.item.NewUserBookTagGroupViewItem
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.reader.zebra.BaseViewBindItem
import com.ixlefen.reader.zebra.loader.ObserverEntity
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.math.abs

class NewUserExclusiveTabFragment : BasePageFrameFragment<XXNewUserExclusivePageViewDelegate, XXNewUserExclusivePageViewModel>() {

    companion object {
        const val TAG = "XXNewUserExclusivePageTabFragment"
    }

    private var isBackFromDialog = false
    /**
     * Set by anchorTargetItemView after it starts a smooth scroll; the scroll listener clears it
     * on the next idle state and then applies a small extra upward scroll.
     */
    private var isAutoScrolling = false

    private var cbid: String? = null
    private var payType: String? = null
    private var price: String? = null

    /**
     * Refreshes only when the action agrees with the current login state, so a login action that
     * arrives after the user has already logged out again is ignored.
     */
    private val loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.i(
                TAG,
                "loginReceiver onReceive. LoginManager.isLogin()=${LoginManager.isLogin()}",
                true
            )
            val isLogout = TextUtils.equals(intent.action, "com.xx.reader.login.out")
            val isLogin = TextUtils.equals(intent.action, "com.xx.reader.loginok")
            Logger.i(TAG, "loginReceiver onReceive. isLogout = $isLogout isLogin = $isLogin", true)
            if ((!LoginManager.isLogin() && isLogout) || (LoginManager.isLogin() && isLogin)) {
                onRefresh()
            }
        }
    }

    /**
     * Registers against the activity, so nothing is registered if the fragment has no activity at
     * onCreate; onDestroy unregisters against the same activity.
     */
    private fun registerReceiver() {
        activity?.let {
            val filter = IntentFilter()
            filter.addAction("com.xx.reader.loginok")
            filter.addAction("com.xx.reader.login.out")
            ReceiverMonitor.registerReceiver(it, loginReceiver, filter)
        }
    }

    private fun unregisterReceiver() {
        activity?.let {
            // Android throws when unregistering a receiver that was never registered, so the error
            // is logged instead of crashing the destroy path.
            try {
                ReceiverMonitor.unregisterReceiver(it, loginReceiver)
            } catch (e: Exception) {
                Logger.e(TAG, "onActivityFinish | error = ${e.message}")
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        registerReceiver()
    }

    override fun IOnResume() {
        super.IOnResume()
        // Re-evaluates tag group pinning for the restored scroll position before the reload
        // replaces the items.
        resettleTagGroup()
        onRefresh()
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        // On success the adapter gets the first items, and only then does buildBookList start
        // merging book items after them.
        if (checkDataStatus(entity)) {
            mAdapter.setNewData(entity.zebra.viewBindItems)
            mAdapter.loadMoreComplete()
            mPageFrameView.showView(mPageFrameView.recyclerView)
            buildBookList()
        } else {
            // Response code 11061 with a parent that can own view models: the parent-scoped
            // BookstoreMainViewModel is told through newUserTabLiveData, and no empty view is
            // shown.
            val isTabInvalid =
                (entity.zebra.data as XXNewUserExclusivePageBean?)?.code == 11061
                    && parentFragment is ViewModelStoreOwner
            if (isTabInvalid) {
                ViewModelProvider(requireParentFragment()).get(BookstoreMainViewModel::class.java)
                    .newUserTabLiveData.postValue(true)
                Logger.i(TAG, "onDataInit code = 11061, please hidden this page.", true)
            } else {
                mPageFrameView.showView(mPageFrameView.emptyView)
            }
        }
    }

    override fun onLaunchSuccess(container: View, pageInfo: Bundle, enterBundle: Bundle?) {
        Logger.d(TAG, "onLaunchSuccess: ")
        // Listeners are attached before the first load so the first data already gets scroll
        // handling; pageLiveData then scrolls to a column id, and any loading signal triggers a
        // full refresh.
        initClickListener()
        initOverScrollListener()
        loadData(0)
        val bundle = LoadSignal.createSignal(LoadSignal.LOAD_SIGNAL_INIT)
        mViewModel.loadBooks(this, bundle)
        mViewModel.pageLiveData.observe(this) {
            anchorTargetItemView(columnId = it)
        }
        mViewModel.getLoadingLiveData().observe(this) {
            onRefresh()
        }
        bindStat()
        // Stores the current time as first visit time each time the page launches successfully.
        BookstoreLocalConfig.setFirstVisitTime(System.currentTimeMillis())
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver()
    }

    /**
     * The list has no paging here, so every load-more request ends at once.
     */
    override fun onLoadMoreRequested() {
        mAdapter.loadMoreEnd()
    }

    override fun onRefresh() {
        // Guards calls that come before the view model exists, such as a login broadcast received
        // shortly after onCreate registered the receiver.
        if (mViewModel == null) {
            return
        }
        loadData(0)
        val bundle = LoadSignal.createSignal(LoadSignal.LOAD_SIGNAL_INIT)
        mViewModel.loadBooks(this, bundle)
    }

    /**
     * Scrolls to the first big-book item with the given column id, falling back to the first
     * big-book item of any column; with none, indexOf(null) gives -1 and nothing scrolls. For
     * example, column 5 with no match scrolls to the first big-book item.
     */
    private fun anchorTargetItemView(columnId: Int) {
        var target =
            mAdapter.data.firstOrNull { it is NewUserBigBookViewItem && it.getColumnId() == columnId }
        if (target == null) {
            target =
                mAdapter.data.firstOrNull { it is NewUserBigBookViewItem }
        }
        val position = mAdapter.data.indexOf(target)
        if (position >= 0) {
            mPageFrameView.recyclerView.smoothScrollToPosition(position)
            isAutoScrolling = true
        }
    }

    private fun buyBook(scope: LifecycleCoroutineScope, context: Context, cbid: String?, payType: String?, price: String?) {
        scope.launch {
            val response = NetReq(JSONObject::class.java)
                .setUrl("${ServerUrl.NewUserExclusivePage.buyBookUrl}?cbid=$cbid&payType=$payType&price=$price")
                .loadSuspend()
            val json = response.data
            if (json != null && json.optInt("code") == 0) {
                val data = json.optJSONObject("data")
                ReaderToast.makeText(context, data.optString("text"), 0).show()
                onRefresh()
            }
        }
    }

    private fun initClickListener() {
        if (mPageFrameView.emptyView is EmptyView) {
            (mPageFrameView.emptyView as EmptyView).buttonView.setOnClickListener {
                mPageFrameView.showView(mPageFrameView.errorView)
                onRefresh()
                val bundle = LoadSignal.createSignal(LoadSignal.LOAD_SIGNAL_INIT)
                mViewModel.loadBooks(this, bundle)
                EventTrackAgent.onClick(it)
            }
        }
    }

    private fun initOverScrollListener() {
        // All scroll behaviour, including tag pinning and anchor updates, is attached only for
        // OverScrollRecyclerView; other list types get none of it.
        if (mPageFrameView.recyclerView !is OverScrollRecyclerView) {
            return
        }
        (mPageFrameView.recyclerView as OverScrollRecyclerView).setIOverScroll {
            loadMoreEndGotoBookstore()
        }
        mPageFrameView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // Once an auto-scroll settles, the list scrolls back up by the common_dp_48
                // dimension, showing that much space above the target item.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && isAutoScrolling) {
                    isAutoScrolling = false
                    val height = YWResUtil.getDimension2(context, R.dimen.common_dp_48).toInt()
                    mPageFrameView.recyclerView.smoothScrollBy(0, -height)
                }
            }


            // Runs for user and programmatic scrolls alike, so pinning and the anchor follow every
            // position change.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                resettleTagGroup()
                resetTabFocused()
            }
        })
    }

    // Overscrolling past the end of the fully loaded list switches to the bookstore tab.
    private fun loadMoreEndGotoBookstore() {
        // Acts only when the load-more view reports status 4; any other status leaves the page as
        // it is.
        if (mPageFrameView.loadMoreView.status != 4) {
            return
        }

        // The threshold is one seventh of the list's bottom edge: with a bottom of 1400 px it is
        // 200, so a translationY of -250 switches tabs and -150 does not.
        val scrollDistance = mPageFrameView.recyclerView.bottom / 7

        if (mPageFrameView.recyclerView.translationY < 0 && scrollDistance < abs(mPageFrameView.recyclerView.translationY)) {
            if (activity is MainActivity) {
                (activity as MainActivity).goOtherTabWithOutUser("bookweb_recommend_tab")
            }
            // Also asks the parent-scoped BookstoreMainViewModel to refresh by posting true to
            // refreshLiveData.
            if (parentFragment is LifecycleOwner) {
                ViewModelProvider(requireParentFragment()).get(BookstoreMainViewModel::class.java)
                    .refreshLiveData.postValue(true)
            }
        }
    }

    private fun bindStat() {
        // Adds the page id and x2 values to the page statistics map whenever the binder supplies
        // one.
        StatisticsBinder.bindPageStatistical(mPageFrameView.rootView) {
            it?.put("pdid", "newuser_firstopen_page")
            it?.put("x2", "0")
        }
    }

    /**
     * Keeps every adapter item that is not one of the four book item types, then appends the new
     * book items, so each emission replaces the previous book section. For example, [header,
     * tagGroup, bigBook A] merged with [tagGroup2, bigBook B] gives [header, tagGroup2, bigBook
     * B].
     */
    private fun buildBookList() {
        mViewModel.getBookLiveData()?.observe(this) {
            val observerEntity: ObserverEntity<*> = CastUtils.cast(it)
            val items = observerEntity.zebra.viewBindItems
            if (items != null) {
                val tempItems: ArrayList<BaseViewBindItem<*, *>> = arrayListOf()
                val origin = mAdapter.data
                origin.forEach { viewBindItem: BaseViewBindItem<*, *> ->
                    if (viewBindItem !is NewUserBookTagGroupViewItem && viewBindItem !is NewUserBigBookViewItem && viewBindItem !is NewUserAdViewItem && viewBindItem !is NewUserArbitraryViewItem) {
                        tempItems.add(viewBindItem)
                    }
                }
                tempItems.addAll(items)
                // An empty merge result, like a null item list, shows the empty view and leaves
                // the adapter unchanged.
                if (tempItems.isEmpty()) {
                    mPageFrameView.showView(mPageFrameView.emptyView)
                } else {
                    mAdapter.setNewData(tempItems)
                    mAdapter.loadMoreComplete()
                }
            } else {
                mPageFrameView.showView(mPageFrameView.emptyView)
            }
        }
    }

    // Pins the tag group to the top container once its place in the list has scrolled above the list.
    private fun resettleTagGroup() {
        // Guards calls from IOnResume or scroll callbacks when the base class fields are not
        // ready.
        if (mAdapter == null || mAdapter.data == null || mPageFrameView == null) return

        val items = mAdapter.data
        val tagGroupItemView =
            items.firstOrNull { it is NewUserBookTagGroupViewItem } as? NewUserBookTagGroupViewItem
                ?: return
        val tagGroup = tagGroupItemView.getScrollGroup() ?: return
        val tagGroupLoc = IntArray(2)
        // If the item has no tag group parent, the location stays at zero and the comparison below
        // uses 0 as its top.
        tagGroupItemView.getTagGroupParent()?.getLocationInWindow(tagGroupLoc)
        val recyclerViewLoc = IntArray(2)
        mPageFrameView.recyclerView?.getLocationInWindow(recyclerViewLoc)

        val firstVisiblePosition =
            (mPageFrameView.recyclerView?.layoutManager as? LinearLayoutManager)
                ?.findFirstVisibleItemPosition()
        val firstVisibleItem =
            mAdapter.getItem(firstVisiblePosition ?: 0)
        // Pins only when a big-book or tag group item is first visible and the tag group's
        // original place is above the list's top edge; the same view is moved, so it is detached
        // from its current parent before being added to the top container.
        if ((firstVisibleItem is NewUserBigBookViewItem || firstVisibleItem is NewUserBookTagGroupViewItem) && tagGroupLoc[1] < recyclerViewLoc[1]) {
            mPageFrameView.getTopTagGroup()?.removeAllViews()
            (tagGroup.parent as? ViewGroup)?.removeView(tagGroup)
            mPageFrameView.getTopTagGroup()?.addView(tagGroup)
            mPageFrameView.getTopTagGroup()?.visibility = View.VISIBLE
        } else {
            mPageFrameView.getTopTagGroup()?.visibility = View.GONE
            // Otherwise the top container is hidden and attachScrollGroup gives the view back to
            // the list item.
            tagGroupItemView.attachScrollGroup()
        }
    }

    /**
     * Picks the column the tag group marks: when the first visible item and the next one are both
     * big-book items, the next one wins if its top lies inside the upper half of the list. With a
     * list height of 1000, a next-item top of 300 selects the next column and 700 keeps the first
     * one's.
     */
    private fun resetTabFocused() {
        val firstVisiblePosition =
            (mPageFrameView.recyclerView.layoutManager as? LinearLayoutManager)
                ?.findFirstVisibleItemPosition() ?: 0
        val firstVisibleItem =
            YWCollectionUtil.getOrNull(mAdapter.data, firstVisiblePosition)
        val groupItemView =
            (mAdapter.data
                .firstOrNull { it is NewUserBookTagGroupViewItem }) as? NewUserBookTagGroupViewItem
        // A first big-book item followed by a different item type leaves the anchor unchanged; any
        // other first item clears it with null.
        if (firstVisibleItem is NewUserBigBookViewItem) {
            val nextItem =
                YWCollectionUtil.getOrNull(
                    mAdapter.data,
                    firstVisiblePosition + 1
                )
            if (nextItem is NewUserBigBookViewItem) {
                val loc = IntArray(2)
                nextItem.getItemView()?.getLocationInWindow(loc)
                // The window y coordinate is compared with the list height, and a top of 0 or
                // below does not count as inside.
                if (loc[1] < mPageFrameView.recyclerView.height / 2 && loc[1] > 0) {
                    groupItemView?.setAnchorId(nextItem.getColumnId())
                } else {
                    groupItemView?.setAnchorId(firstVisibleItem.getColumnId())
                }
            }
        } else {
            groupItemView?.setAnchorId(null)
        }
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    /**
     * The base class calls these two factories to build the view delegate and to choose the view
     * model class.
     */
    override fun onCreatePageFrameViewDelegate(context: Context): XXNewUserExclusivePageViewDelegate {
        return XXNewUserExclusivePageViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<XXNewUserExclusivePageViewModel> {
        return XXNewUserExclusivePageViewModel::class.java
    }
}
