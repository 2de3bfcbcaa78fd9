/*
 * Drives the selection page on top of a page-frame base fragment. Data loads through loadData(0)
 * at launch, on refresh, on the empty view's retry button and on two broadcasts, and each data
 * result restyles the top background from the cached response root. One second after each resume,
 * refreshBottomLogin fills the bottom bar with at most one of these, tried in order: a new-user
 * countdown, a continue-reading card or a login banner. The isNeedShowBottomLogin flag lets the
 * scroll listener toggle the bar only while the banner shows. The receiver is registered at launch
 * and unregistered in onDestroy.
 */
package com.xx.reader.main.bookstore

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.appconfig.Config
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.cservice.adv.AdvertisementHandle
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.hook.view.HookImageView
import com.qq.reader.utils.YoungerModeUtil
import com.qq.reader.view.EmptyView
import com.qq.reader.view.ProgressDialogHelper
import com.tencent.qmethod.pandoraex.monitor.ReceiverMonitor
import com.xx.reader.R
import com.xx.reader.appconfig.XXAllFreeConfig
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.model.OnlineTag
import com.xx.reader.common.Constant
import com.xx.reader.main.bookstore.bean.DataRootBean
import com.xx.reader.main.bookstore.bean.XXBookStoreResponseBean
import com.xx.reader.main.bookstore.view.ContinueLastReadView
import com.xx.reader.newuser.ui.XXNewUserBookTimeView
import com.xx.reader.read.ReaderModule
import com.xx.reader.reader.api.StartParams
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.zebra.loader.ObserverEntity

/**
 * 精选页面
 */
class BookstoreFragment : BasePageFrameFragment<BookstoreViewDelegate, BookstoreViewModel>() {

    private val TAG = "BookstoreFragment"

    /**
     * This is the last response root seen in onDataInit. It is kept so onPostThemeChanged can pick
     * the day or night background again without new data.
     */
    private var mDataRootBean: DataRootBean? = null

    /**
     * This is true only while the login banner is in the bottom bar, and the scroll listener
     * ignores scrolling otherwise. It is cleared on pause and by timeShow for logged-in users.
     */
    private var isNeedShowBottomLogin = false

    /**
     * This is the current countdown view. It is replaced on each showTimeView call and is stopped
     * and detached on pause.
     */
    private var xxNewUserBookTimeView : XXNewUserBookTimeView? = null

    /**
     * Handles both actions added in registerBroadcast. Any exception thrown while handling is
     * printed and not rethrown.
     */
    private var commonReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                // A younger-mode change rebinds the statistics page name to match the new mode,
                // then reloads the page.
                if ("broadcast_younger_mode_change" == action) {
                    if (!YoungerModeUtil.isYoungerModeOn()) {
                        StatisticsBinder.bindPageName(view, "selection_page")
                    } else {
                        StatisticsBinder.bindPageName(view, "youngselection_page")
                    }
                    onRefresh()
                } else if(Constant.changeRecommendAction == action) {
                        // The list jumps to the top first. The refresh is posted to the list's
                        // queue so that it runs after the scroll request is handled.
                        mPageFrameView?.recyclerView?.scrollToPosition(0)
                        mPageFrameView?.recyclerView?.post{
                            onRefresh()
                        }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }

    /**
     * The launch steps run in this order: first load, retry wiring, broadcast registration, scroll
     * listener, and then the statistics page name chosen by younger mode.
     */
    override fun onLaunchSuccess(container: View, pageInfo: Bundle, initBundle: Bundle?) {
        Logger.i(TAG, "onLaunchSuccess invoked.", true)
        loadData(0)
        handleReload()
        registerBroadcast()

        mPageFrameView.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // A dy of 0 or less (scrolling up or no movement) shows the bar, and any downward
                // scroll, such as dy = 12, hides it. Nothing happens unless the login banner is
                // the current bottom content.
                if (isNeedShowBottomLogin) {
                    if (dy <=0) {
                        mPageFrameView.bottomBarContainer?.visibility = View.VISIBLE
                    } else {
                        mPageFrameView.bottomBarContainer?.visibility = View.GONE
                    }
                }
            }
        })

        if (!YoungerModeUtil.isYoungerModeOn()) {
            StatisticsBinder.bindPageName(view, "selection_page")
        } else {
            StatisticsBinder.bindPageName(view, "youngselection_page")
        }

    }

    /**
     * Only an EmptyView gets this retry handler. The click reloads with loadData(0) and reports
     * the click for tracking.
     */
    private fun handleReload() {
        val emptyView = mPageFrameView?.emptyView
        if (emptyView is EmptyView) {
            emptyView.setButtonClickListener {
                mPageFrameView.showView(mPageFrameView.errorView)
                loadData(0)

                // 埋点
                EventTrackAgent.onClick(it)
            }
        }
    }

    /**
     * Runs one second after each resume. It returns early when the frame or the activity is gone,
     * then hides the bar and uses the first option that applies: the countdown, then the
     * continue-reading card for logged-in users (whose result is ignored, so they never get the
     * banner), then the card for guests, and finally the login banner.
     */
    private fun refreshBottomLogin() {
        if (mPageFrameView == null || activity == null) {
            return
        }
        mPageFrameView.bottomBarContainer?.visibility = View.GONE
        if (timeShow()) {
            return
        } else if (LoginManager.isLogin()) {
            handleLastRead()
            return
        } else if (handleLastRead()) {
            return
        } else {
            // Devices that already got the gift see the returning-user image and all others see
            // the first-visit image. The statistics id below follows the same test.
            val id = if (XXAllFreeConfig.getDeviceHasGotGift()) {
                //回访用户
                R.drawable.xx_feed_content_bottom_login_old_device
            } else {
                //首访用户
                R.drawable.xx_feed_content_bottom_login_new_device
            }

            val statisticsEntity =
                if (XXAllFreeConfig.getDeviceHasGotGift()) AppStaticButtonStat("login_now") else AppStaticButtonStat("login_award")


            // Clears any earlier card or timer so the banner is the only child.
            mPageFrameView.bottomBarContainer?.removeAllViews()
            val loginView = HookImageView(activity);
            loginView.setImageResource(id)
            loginView.setOnClickListener {
                getBaseActivity().startLogin()
                mPageFrameView.bottomBarContainer?.visibility = View.GONE
                EventTrackAgent.onClick(it)
            }
            StatisticsBinder.bindStatistical(loginView, statisticsEntity)

            var layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            )

            mPageFrameView.bottomBarContainer?.addView(loginView, layoutParams)
            mPageFrameView.bottomBarContainer?.visibility = View.VISIBLE
            // Turns on the scroll listener's show/hide behaviour for this banner.
            isNeedShowBottomLogin = true
        }

    }

    /**
     * The fragment's single receiver is registered on the host activity. It is paired with
     * unregisterBroadcast in onDestroy.
     */
    private fun registerBroadcast() {
        val filter = IntentFilter()
        filter.addAction("broadcast_younger_mode_change")
        filter.addAction(Constant.changeRecommendAction)
        activity?.let {
            it.let { activity ->
                ReceiverMonitor.registerReceiver(activity,commonReceiver,filter)
            }
        }
    }

    /**
     * 展示计时器
     */
    private fun showTimeView() {
        mPageFrameView.bottomBarContainer?.removeAllViews()
        // The previous countdown is stopped before its view is replaced, so the replaced timer
        // does not keep counting.
        xxNewUserBookTimeView?.stopCountdown()
        xxNewUserBookTimeView = XXNewUserBookTimeView(requireContext()).apply {
            // This needs an attached activity, because activity!! throws otherwise.
            startCountdown(activity!!)
        }

        val layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply {
                gravity = Gravity.CENTER
            }
        mPageFrameView.bottomBarContainer?.visibility = View.VISIBLE
        mPageFrameView.bottomBarContainer?.addView(xxNewUserBookTimeView!!, layoutParams)
    }

    /**
     * Returns true only after it has shown the countdown. Each guard logs and returns false: no
     * parent fragment, a guest user, younger mode, today's start time equal to the stored
     * timer-show time, the new-user countdown switch off, or the parent's new-user tab not shown.
     */
    private fun timeShow(): Boolean {
        if (parentFragment == null) {
            Logger.w(TAG, "timeShow is not use,activity is null", true)
            return false
        }
        // The view model is scoped to the parent fragment, so its newUserTabShown flag is the same
        // instance the parent and its other children see.
        val newUserMainViewModel = ViewModelProvider(requireParentFragment()).get(BookstoreMainViewModel::class.java)
        if (!LoginManager.isLogin()) {
            Logger.w(TAG, "timeShow is not use,!LoginManager.isLogin()", true)
            return false
        }
        // Only logged-in users reach this point, so the banner's scroll toggling is turned off
        // even when a later guard fails.
        isNeedShowBottomLogin = false
        if (YoungerModeUtil.isYoungerModeOn()) {
            Logger.w(TAG, "timeshow is not use,YoungerModeUtil.isYoungerMode()", true)
            return false
        }
        if (XXAllFreeConfig.getTodayStartTime() == XXAllFreeConfig.getNewUserTimerShowTime()) {
            Logger.w(
                TAG,
                "timeshow is not use,getTime() != getNewUserTimerShow(),gettime:" + XXAllFreeConfig.getTodayStartTime()
                        + "，getNewUserTimerShow：" + XXAllFreeConfig.getNewUserTimerShowTime(), true
            )
            return false
        }
        if (!XXAllFreeConfig.getNewUserCountDown()) {
            Logger.w(TAG, "timeshow is not use,!getNewUserCountDown()", true)
            return false
        }
        if (!newUserMainViewModel.newUserTabShown) {
            Logger.w(TAG, "timeshow is not use,!newUserMainViewModel!!.isTabShown", true)
            return false
        }

        showTimeView()
        return true
    }


    /**
     * Any exception from unregistering is printed and not rethrown.
     */
    private fun unregisterBroadcast() {
        try {
            activity?.let {
                activity?.let { activity ->
                    ReceiverMonitor.unregisterReceiver(activity,commonReceiver)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    override fun onRefresh() {
        loadData(0)
    }

    protected override fun onCreatePageFrameViewModel(bundle: Bundle): Class<BookstoreViewModel> {
        return BookstoreViewModel::class.java
    }

    protected override fun onCreatePageFrameViewDelegate(context: Context): BookstoreViewDelegate {
        return BookstoreViewDelegate(context)
    }

    /**
     * A load-more switch value of 0 marks the list as fully loaded at once. Any other value falls
     * back to the base class paging.
     */
    override fun onLoadMoreRequested() {
        if (Config.UserConfig.getLoadMoreSwitch(null) == 0
        ) {
            mAdapter?.let {
                it.loadMoreEnd()

            }
        } else {
            super.onLoadMoreRequested()
        }
    }

    /**
     * The 1500 ms message is queued first, and refreshBottomLogin runs 1000 ms after each resume,
     * 500 ms before that message.
     */
    override fun IOnResume() {
        super.IOnResume()
        AdvertisementHandle.setPageVisible(1, true);
        mHandler.sendEmptyMessageDelayed(1,1500L)
        this.mHandler.postDelayed({ this.refreshBottomLogin() }, 1000)
    }

    override fun IOnPause() {
        super.IOnPause()
        // Undoes the resume work: the page is marked not visible for ads, scroll toggling stops,
        // and the countdown is stopped and removed from its parent.
        AdvertisementHandle.setPageVisible(1, false);
        isNeedShowBottomLogin = false
        xxNewUserBookTimeView?.stopCountdown()
        xxNewUserBookTimeView?.removeFromParent()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * 处理最近阅读
     */
    fun handleLastRead(): Boolean {
        // A missing or non-numeric last-read id becomes 0, for example "abc" gives null and then
        // 0, and 0 makes the method return false. An id of "12345" gives 12345.
        var bookId: Long? = ContentServiceImpl.getLastReadBookId()?.toLongOrNull() ?: 0L
        if (context == null || (bookId != null && bookId == 0L)) {
            return false
        }
        // With no stored tag for that book there is nothing to show, so for guests
        // refreshBottomLogin falls through to the login banner.
        val record: OnlineTag? =
            OnlineTagHandle.getInstance().getTag(bookId.toString())
        Logger.i(TAG, "last read bookid = $bookId", true)
        if (record == null) {
            return false
        }
        val bottomContainer = mPageFrameView.bottomBarContainer
        bottomContainer?.removeAllViews()
        val continueLastReadView = ContinueLastReadView(requireContext())
        continueLastReadView.setData(
            bookId.toString(),
            record.bookName,
            record.chapterName,
            record.curCCID,
            record.curChapterId
        )
        // Logged-in users open the reader at once. Guests start login, and the reader opens only
        // if the login callback reports type 1.
        continueLastReadView.setReadBtnClickListener { v ->
            if (LoginManager.isLogin()) {
                val params = StartParams()
                params.bookId = bookId
                ReaderModule.openReader(continueLastReadView.context, params)
            } else {
                startLogin()
                setLoginNextTask { type ->
                    if (type == 1) {
                        val params = StartParams()
                        params.bookId = bookId
                        ReaderModule.openReader(continueLastReadView.context, params)
                    }
                }
            }
            EventTrackAgent.onClick(v)
        }
        // Closing the card empties and hides the whole bottom container.
        continueLastReadView.setCloseBtnClickListener { v ->
            bottomContainer?.removeAllViews()
            bottomContainer?.visibility = View.GONE
            EventTrackAgent.onClick(v)
        }
        var layoutParams = FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        )
        bottomContainer?.visibility = View.VISIBLE
        bottomContainer?.addView(continueLastReadView, layoutParams)
        // After 10 * 1000 = 10000 ms, the bookshelf is refreshed through the router provider, and
        // the bottom container is emptied and hidden, whatever it holds by then.
        handler?.postDelayed({
            (YWRouter.getProvider(
                IBookshelfApi::class.java
            ))?.refreshBookshelf()
            bottomContainer?.removeAllViews()
            bottomContainer?.visibility = View.GONE
        }, 10 * 1000L)
        return true
    }

    override fun showProgress(@StringRes resId: Int) {
        ProgressDialogHelper.show(this, resId)
    }

    /**
     * Skipped in younger mode. Otherwise it caches the response root and draws its background, and
     * a failed cast is printed and leaves the previous cached root in place.
     */
    override fun onDataInit(observerEntity: ObserverEntity<*>) {
        super.onDataInit(observerEntity)
        if (!YoungerModeUtil.isYoungerModeOn()) {
            if (checkDataStatus(observerEntity)) {
                try {
                    val responseBean = observerEntity.zebra.data as XXBookStoreResponseBean?
                    mDataRootBean = responseBean?.data
                    updateBackground(responseBean?.data)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Dark mode uses nightBackground and light mode uses background. A null or empty URL hides the
     * top image and any other URL shows and loads it. Without a top image view nothing changes.
     */
    private fun updateBackground(bean: DataRootBean?) {
        if (YoungerModeUtil.isYoungerModeOn()) {
            return
        }
        var imageUrl: String? = null
        imageUrl = if (NightModeUtil.isDarkMode()) {
            bean?.nightBackground
        } else {
            bean?.background
        }
        val background = this.mPageFrameView.topImage
        if (background != null) {
            if (imageUrl == null || imageUrl.length == 0) {
                background.visibility = View.GONE
                return
            } else {
                background.visibility = View.VISIBLE
                YWImageLoader.loadImage(background, imageUrl)
            }
        }
    }

    /**
     * Reapplies the cached root so that a theme switch swaps between the day and night background.
     */
    override fun onPostThemeChanged() {
        super.onPostThemeChanged()
        updateBackground(mDataRootBean)
    }

    /**
     * The receiver is unregistered here rather than in onDestroyView, to match its registration in
     * onLaunchSuccess, which lasts until the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterBroadcast()
    }

    /**
     * Tapping the current tab refreshes only when the frame exists, is not already refreshing and
     * shows no error view. It then shows the spinner, smooth-scrolls to the top and reloads.
     */
    fun onSameTabClicked() {
        if (mPageFrameView == null) {
            return
        }
        if (mPageFrameView.isRefreshing) {
            return
        }
        if (mPageFrameView.errorView.visibility == View.VISIBLE) {
            return
        }
        mPageFrameView!!.swipeRefreshLayout!!.isRefreshing = true
        mPageFrameView!!.recyclerView!!.smoothScrollToPosition(0)
        onRefresh()
    }

}
