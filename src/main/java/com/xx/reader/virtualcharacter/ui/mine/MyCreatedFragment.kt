/*
 * Shows the list of characters the user created, in a page frame built from MyCreatedViewDelegate
 * and MyCreatedViewModel. Loading is manual: the first page is requested on launch, on every
 * resume, on refresh and on a repeat tab tap, always with signal 0. onDataInit then shows one of
 * three states: the filled list, an empty state with the floating create button, or a failure
 * state with a retry button. The floating button checks login, then asks the parent fragment's
 * VCMainViewModel for the creation limit before opening the create screen.
 */
package com.xx.reader.virtualcharacter.ui.mine

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.ILoginClientApi
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.pageframe.LaunchParams
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.xx.reader.common.ui.widget.CommonEmptyView
import com.xx.reader.virtualcharacter.ui.VCMainViewModel
import com.xx.reader.virtualcharacter.ui.create.activity.CharacterCreateActivity
import com.xx.reader.virtualcharacter.ui.data.CreateCharacterLimitBean
import com.ixlefen.baseutil.YWCollectionUtil
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.zebra.loader.ObserverEntity

class MyCreatedFragment : BasePageFrameFragment<MyCreatedViewDelegate, MyCreatedViewModel>() {
    private val TAG = "MyCreatedFragment"
    /**
     * Auto-load is off because onLaunchSuccess starts the first load itself. Load-more is on, and
     * the page info starts as an empty bundle.
     */
    override fun initEnterData(enterBundle: Bundle?): Boolean {
        mLaunchParams = LaunchParams.Builder()
            .setAutoLoad(false)
            .setLoadMoreEnable(true)
            .build()
        mPageInfo = Bundle()
        return true
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        if (entity.isSuccess()) {
            // The success branch splits on whether the builder produced any rows.
            if (YWCollectionUtil.run { entity.zebra.getViewBindItems().isNotEmpty() }) {
                mAdapter.setNewData(entity.zebra.getViewBindItems())
                mAdapter.loadMoreComplete()
                mPageFrameView.showView(mPageFrameView.recyclerView)
                // The create button stays hidden whenever the list has rows; it appears only in
                // the empty-success state.
                mPageFrameView.floatButton?.visibility = View.GONE

            } else {
                // A success with no rows shows the empty view with no button and makes the
                // floating create button visible instead.
                mPageFrameView.showView(mPageFrameView.emptyView)
                val emptyView = mPageFrameView.emptyView
                if (emptyView is CommonEmptyView) {
                    emptyView.setButtonVisible(false)
                    emptyView.setTitle("还没有相关内容哦")
                    emptyView.setDesc("快创建你的梦中人")
                    mPageFrameView.floatButton?.visibility = View.VISIBLE

                }
            }
        } else {
            // On failure the same empty view is reused as an error page, with its retry button
            // shown and the floating create button hidden.
            mPageFrameView.showView(mPageFrameView.emptyView)
            mPageFrameView.floatButton?.visibility = View.GONE

            val emptyView = mPageFrameView.emptyView
            if (emptyView is CommonEmptyView) {
                emptyView.setButtonVisible(true)
                emptyView.setTitle("网络加载异常")
                emptyView.setDesc("请稍后再试")
                emptyView.setButton {
                    // Retry first switches to the view registered as the error view, which the
                    // delegate binds to the loading layout, and then reloads from the first page.
                    mPageFrameView.showView(mPageFrameView.errorView)
                    loadData(0)
                }
            }
        }
    }

    override fun onLaunchSuccess(contentView: View, pageInfo: Bundle, enterBundle: Bundle?) {
        // The load starts before the button listener and statistics bindings are attached.
        loadData(0)
        setupCreateButton()
        StatisticsBinder.bindPageStatistical(view, AppStaticPageStat("ai_my_page"))
        StatisticsBinder.bindStatistical(mPageFrameView.floatButton, AppStaticButtonStat("create_character"))
    }

    override fun onRefresh() {
        loadData(0)
    }

    /**
     * Every resume refetches page 1, so the list is refreshed after returning from another screen,
     * such as the create activity.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    /**
     * A repeat tab tap is ignored when there is no view, a refresh is already running, or the
     * error/loading view is visible. Otherwise it shows the refresh spinner, scrolls to the top
     * and reloads.
     */
    override fun onSameTabClick() {
        if (mPageFrameView == null) return
        if (mPageFrameView.isRefreshing) return

        val errorView = mPageFrameView.errorView
        if (errorView != null && errorView.visibility == View.VISIBLE) return

        mPageFrameView.swipeRefreshLayout?.apply {
            isRefreshing = true
        }
        mPageFrameView.recyclerView?.apply {
            smoothScrollToPosition(0)
        }
        onRefresh()
    }

    override fun onCreatePageFrameViewDelegate(context: Context): MyCreatedViewDelegate {
        return MyCreatedViewDelegate(context)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<MyCreatedViewModel> {
        return MyCreatedViewModel::class.java
    }

    override fun showProgress(@StringRes messageResId: Int) {
        ProgressDialogHelper.show(this, messageResId)
    }

    /**
     * When the user is not logged in, the click registers a follow-up task and starts login. That
     * task creates a character only when the login result type is 1. The click is reported to
     * EventTrackAgent in both branches.
     */
    private fun setupCreateButton() {
        mPageFrameView?.floatButton?.apply {
            setOnClickListener {
                if (!YWRouter.getProvider(ILoginClientApi::class.java).isLogin) {
                    Logger.i(TAG, "[setupCreateButton] not login.", true)
                    // If the host is not a ReaderBaseActivity, neither a login nor a creation
                    // happens.
                    val baseActivity = activity as? ReaderBaseActivity
                    baseActivity?.apply {
                        setLoginNextTask { type ->
                            // 1: login succeeded
                            if (type == 1) {
                                createCharacter()
                            }
                        }
                        startLogin()
                    }
                } else {
                    createCharacter()
                }
                EventTrackAgent.onClick(it)
            }
        }
    }

    /**
     * VCMainViewModel is scoped to the parent fragment, so without a parent nothing happens. A
     * result code of 0 opens the create screen with the agreement dialog taken from the limit
     * bean, which may be null. Any other code shows the server message as a toast.
     */
    private fun createCharacter() {
        if (parentFragment == null) return
        ViewModelProvider(requireParentFragment()).get(VCMainViewModel::class.java).let {
            it.checkCharacterLimit().observe(this@MyCreatedFragment) {
                if (it.code == 0) {
                    val bean = it.data as CreateCharacterLimitBean?
                    CharacterCreateActivity.startActivity(requireActivity(), null, bean?.agreementDialog)
                } else {
                    ReaderToast.makeTextWithMessage(context, it.msg, 0).show()
                }
            }
        }
    }
}
