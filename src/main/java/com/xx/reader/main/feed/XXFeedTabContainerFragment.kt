/*
 * Runs the feed tab: a paged list whose first screen and later info-stream pages are requested
 * through the base page-frame loader. Each request carries a Bundle from buildLoadInfo holding a
 * load type, a page index and an optional tag ID. Results arrive in onDataInit and onDataAddMore,
 * which read that Bundle back to decide whether to replace the list, append to it, or rebuild it
 * below the tag ceiling row. Two counters track page indexes, and curLoadTagId keeps load-more
 * requests on the chosen tag. Lifecycle callbacks also register a broadcast receiver, toggle ad
 * state and schedule tab dialogs and ads.
 */
package com.xx.reader.main.feed

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.LinearLayout
import com.qq.reader.activity.MainActivity
import com.qq.reader.common.stat.spider.AppStaticPageStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.cservice.adv.AdvManager
import com.qq.reader.cservice.adv.AdvertisementHandle
import com.qq.reader.pageframe.BasePageFrameFragment
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.EmptyView
import com.qq.reader.view.dialog.handler.MainTabDialogControl
import com.xx.reader.MainBridge
import com.xx.reader.R
import com.xx.reader.main.ImmersiveBgHelper
import com.xx.reader.main.IMainTabContainer
import com.xx.reader.main.bookstore.bean.Tag
import com.xx.reader.main.feed.bean.XXFeedInfoStreamResponseBean
import com.xx.reader.main.feed.tagceling.TagCelingItem
import com.xx.reader.main.feed.tagceling.TagCellingController
import com.xx.reader.main.feed.tagceling.TagCellingViewHelper
import com.ixlefen.reader.zebra.loader.ObserverEntity
import java.util.ArrayList

/**
 * Feed tab fragment that coordinates first-screen loads, per-tag info-stream paging and the tag
 * ceiling controller over the shared view and view model.
 */
@Suppress("UNCHECKED_CAST")
class XXFeedTabContainerFragment : BasePageFrameFragment<FeedTabView, XXFeedTabViewModel>(),
    MainTabDialogControl, IMainTabContainer {
    /**
     * Set by loadInfoStream; null means no tag is selected, so load-more fetches the untagged
     * stream. onRefresh clears it.
     */
    private var curLoadTagId: String? = null //当前最新点击的 Tag 信息流加载 ID（要显示的正在加载的 Tag）
    /**
     * True from loadFirstScreen until a first-screen result reaches onDataInit, whether it
     * succeeded or failed; load-more requests are ignored meanwhile.
     */
    private var isLoadingFirstScreen: Boolean = false //是否正在加载首屏
    /**
     * Page index sent with info-stream requests; reset to 1 when a first screen succeeds or a tag
     * is clicked, and raised after each successful stream page.
     */
    private var infoStreamLoadIndex = 1 //信息流加载下标
    /**
     * Page index sent with first-screen requests; only onRefresh raises it, so successive
     * refreshes ask for 1, then 2, then 3.
     */
    private var firstScreenLoadIndex = 1 //首屏加载下标
    private lateinit var tagCellingController: TagCellingController

    /**
     * Latest non-empty tag list from an info-stream response, kept so the ceiling row can be
     * redrawn after a theme change.
     */
    private var tagInfo: List<Tag>? = null

    override fun onCreatePageFrameViewDelegate(context: Context): FeedTabView {
        return FeedTabView(context)
    }

    override fun onCreatePageFrameViewModel(enterBundle: Bundle): Class<XXFeedTabViewModel> {
        return XXFeedTabViewModel::class.java
    }

    override fun initUI() {
        super.initUI()
        ImmersiveBgHelper.applyImmersive(mPageFrameView.swipeRefreshLayout)
    }

    /**
     * Both the empty view and its retry button reload the first screen; the retry path also hides
     * the loading view first.
     */
    override fun onLaunchSuccess(container: View, enterBundle: Bundle, bundle: Bundle?) {
        StatisticsBinder.bindPageStat(mPageFrameView.exposureView, AppStaticPageStat("selection_page"))
        loadFirstScreen()
        mPageFrameView.emptyView.setOnClickListener {
            loadFirstScreen()
            EventTrackAgent.onClick(it)
        }
        tagCellingController =
            TagCellingController(getHandler(), mPageFrameView, mViewModel)
        handleTagNotify()

        (mPageFrameView.emptyView as EmptyView).setRetryClickListener {
            mPageFrameView.hideView(mPageFrameView.loadingView)
            loadFirstScreen()
            EventTrackAgent.onClick(it)
        }

        val actionView: View = mPageFrameView.getActionView()
        actionView.setOnClickListener {
            activity?.let {
                MainBridge.jumpToSearch(it, "", "")
            }
            EventTrackAgent.onClick(it)
        }

        registerBroadcast()

        // Lets the view model push a background color onto the immersiveBg view of this fragment.
        mViewModel.feedTabSource = object : FeedTabSource {
            override fun onBackgroundColor(color: Int) {
                val bg = view!!.findViewById<View>(R.id.immersiveBg)
                bg?.setBackgroundColor(color)
            }
        }
    }

    /**
     * 主Tab重复点击
     */
    override fun onSameMainTabTabClick() {
        super.onSameMainTabTabClick()
        //如果当前是空状态，不处理
        if (mPageFrameView.isEmptyState()) {
            return
        }
        //如果当前在加载中，不处理
        val loadingView = mPageFrameView.loadingView
        if (loadingView.visibility == View.VISIBLE) {
            return
        }

        //更新状态
        mPageFrameView.swipeRefreshLayout.setRefreshing(true)
        //滚动到顶部
        mPageFrameView.recyclerView.smoothScrollToPosition(0)
        // onRefresh restarts paging and requests a new first screen; the spinner and scroll above
        // only cover the wait.
        onRefresh()
    }

    override fun onRefresh() {
        // Order matters: the stream index goes back to 1 and the first-screen index moves on
        // before the request Bundle is built in loadFirstScreen.
        resetInfoStreamLoadIndex()
        ascendFirstScreenLoadIndex()
        loadFirstScreen()
        curLoadTagId = null
    }

    override fun onLoadMoreRequested() {
        // 首屏加载期间，不请求更多数据。
        if (isLoadingFirstScreen) {
            return
        }

        loadInfoStream(curLoadTagId)
    }

    override fun onDataInit(entity: ObserverEntity<*>) {
        // With an empty adapter and a failed result, the base class handles the entity alone and
        // no load-type routing happens.
        if (mAdapter.itemCount <= 0 && !checkDataStatus(entity)) {
            super.onDataInit(entity)
            return
        }

        val loadInfo = entity.zebra ?: return
        val loadInfoBundle = loadInfo.loadInfo
        val loadType = parseLoadType(loadInfoBundle)

        when (loadType) {
            LOAD_TYPE_FIRST_SCREEN -> {
                Logger.i(TAG, "onDataInit | LOAD_TYPE_FIRST_SCREEN ${loadInfo.viewBindItems}")
                if (checkDataStatus(entity)) {
                    // 请求首屏时，信息流应从头开始加载
                    resetInfoStreamLoadIndex()

                    super.onDataInit(entity)

                    // Number of items bound on the first screen, or -1 when none were bound,
                    // passed to the controller as the tag count.
                    val size = loadInfo.viewBindItems?.size ?: -1
                    tagCellingController.setTagCount(size)
                    tagCellingController.refresh()
                }

                // Cleared even on failure, so a failed first screen does not block load-more for
                // good.
                isLoadingFirstScreen = false
            }


            else -> {
                Logger.i(TAG, "OnDataLoad | onDataInit | LOAD_TYPE_INFO_STREAM tagItemIndex:${tagCellingController.getTagIndex()} ${loadInfo.viewBindItems}")
                (loadInfo.data as XXFeedInfoStreamResponseBean?)?.data?.info?.tag?.let {
                    if (it.isNotEmpty()) {
                        tagInfo = it
                    }
                }
                setCellingTagInfo(true)

                val loadInfoBundle = loadInfo.loadInfo
                val tagId = parseInfoStreamTagId(loadInfoBundle)
                // 没有 tagId 的信息流加载按加载更多处理，否则是切换 tag 后的重新加载
                if (tagId == null && loadType == LOAD_TYPE_INFO_STREAM) {
                    onDataAddMore(entity)
                } else {
                    // Reached on a tag click or a cancel-select load: a cancel request has a null
                    // tagId but type LOAD_TYPE_INFO_STREAM_CANCEL_SELECT_TAG, so it rebuilds the
                    // list instead of appending.
                    val loadingView = mPageFrameView.loadingView
                    if (loadingView.visibility == View.VISIBLE) {
                        mPageFrameView.loadingView.visibility = View.GONE
                    }
                    if (!checkDataStatus(entity)) {
                        Logger.i(TAG, "OnDataLoad | onDataInit | tagId != null LOAD_TYPE_INFO_STREAM Failed")
                        return
                    }
                    // Keeps items 0 through the tag row inclusive (tag index 3 keeps four items),
                    // drops the old stream below it, then appends the new page.
                    val toList = mAdapter.getData().subList(0, tagCellingController.getTagIndex() + 1)
                    val adapterData = ArrayList(toList)
                    loadInfo.viewBindItems?.let {
                        adapterData.addAll(it)
                    }
                    mAdapter.setNewData(adapterData)

                    // Counts this tag's first page as loaded so the next load-more asks for page
                    // 2.
                    ascendInfoStreamLoadIndex()
                }
            }
        }

    }

    override fun onDataAddMore(entity: ObserverEntity<*>) {
        // The base class appends the items; the counter advances only on success, so a failed page
        // is requested again with the same index.
        super.onDataAddMore(entity)
        Logger.i(TAG, "OnDataLoad | onDataAddMore | LOAD_TYPE_INFO_STREAM ${entity.zebra?.viewBindItems?.size}")
        if (checkDataStatus(entity)) {
            ascendInfoStreamLoadIndex()
        }
    }


    private fun loadFirstScreen() {
        // Set before the request so onLoadMoreRequested is blocked until onDataInit handles the
        // first-screen result.
        isLoadingFirstScreen = true
        loadData(
            LOAD_TYPE_FIRST_SCREEN,
            buildLoadInfo(LOAD_TYPE_FIRST_SCREEN, firstScreenLoadIndex)
        )
    }

    private fun resetInfoStreamLoadIndex() {
        infoStreamLoadIndex = 1
    }

    private fun ascendInfoStreamLoadIndex() {
        infoStreamLoadIndex += 1
    }

    private fun ascendFirstScreenLoadIndex() {
        firstScreenLoadIndex += 1
    }
    /**
     * isSelectedCancel forces the tag to null so the untagged stream is loaded, and the choice is
     * kept for later load-more calls.
     */
    private fun loadInfoStream(tagId: String? = null, isSelectedCancel: Boolean = false) {
        curLoadTagId = if (isSelectedCancel) {
            null
        } else {
            tagId
        }

        // The first page of a stream passes LOAD_TYPE_FIRST_SCREEN as loadData's first argument,
        // but its Bundle carries the stream or cancel type, which is what onDataInit routes by;
        // later pages are tagged LOAD_TYPE_INFO_STREAM.
        if (infoStreamLoadIndex == 1) {
            loadData(
                LOAD_TYPE_FIRST_SCREEN,
                buildLoadInfo(if (isSelectedCancel) LOAD_TYPE_INFO_STREAM_CANCEL_SELECT_TAG else LOAD_TYPE_INFO_STREAM, infoStreamLoadIndex, curLoadTagId)
            )
        } else {
            loadData(2, buildLoadInfo(1, infoStreamLoadIndex, curLoadTagId))
        }
    }

    /**
     * @param tagId 当前最新点击的 Tag 信息流加载 ID（要显示的正在加载的 Tag）
     */
    private fun loadInfoStreamByClick(tagId: String){
        // click by user
        mPageFrameView.loadingView.visibility = View.VISIBLE
        // Each click starts the chosen stream from page 1, so onDataInit takes the rebuild path
        // rather than appending.
        resetInfoStreamLoadIndex()
        // Clicking the tag that is already loaded counts as deselecting it: curLoadTagId becomes
        // null and the cancel-select type is sent.
        loadInfoStream(tagId, tagId == curLoadTagId)
        tagCellingController.onLoadStart()
        tagCellingController.onLoadEnd()
    }

    private fun handleTagNotify() {
        // Tag clicks arriving through the view model load that tag's stream and mark the clicked
        // position as selected in the ceiling container.
        mViewModel.tagCeling = object : TagCelingItem {
            override fun onTagClick(position: Int, tagId: String) {
                loadInfoStreamByClick(tagId)
                val llCellingTabContainer =
                    view!!.findViewById<LinearLayout>(R.id.llCellingTabContainer)
                TagCellingViewHelper.updateTagView(position, llCellingTabContainer, true)
            }
        }
    }

    override fun onPostThemeChanged() {
        // Redraws the ceiling from the stored tags without adding views, then resets the page view
        // for the new theme.
        setCellingTagInfo(false)
        mPageFrameView.resetView()
    }

    /**
     * Does nothing until an info-stream response has supplied tags; clicks from the rebuilt row go
     * through loadInfoStreamByClick like those from the view model.
     */
    private fun setCellingTagInfo(isAddView: Boolean) {
        tagInfo?.let {
            mPageFrameView.setTagInfo(it, isAddView, object : TagCelingItem {
                override fun onTagClick(position: Int, tagId: String) {
                    loadInfoStreamByClick(tagId)
                }
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerBroadcast in onLaunchSuccess, both against the host activity.
        unRegisterBroadcast()
    }

    private fun registerBroadcast() {
        val intentFilter = IntentFilter()
        intentFilter.addAction("broadcast_younger_mode_change")
        activity?.registerReceiver(commonReceiver, intentFilter)
    }

    private fun unRegisterBroadcast() {
        activity?.unregisterReceiver(commonReceiver)
    }

    /**
     * 注册 common 广播
     */
    var commonReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // A mode change resets the view and runs the same refresh as pull-to-refresh; any
        // exception is printed, not thrown.
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                if ("broadcast_younger_mode_change" == action) {
                    mPageFrameView.resetView()
                    onRefresh()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back switches the main activity to another tab and consumes the event even when the host
        // is not MainActivity; other keys are left unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            (activity as? MainActivity)?.goOtherTabWithOutUser("bookstand_tab")
            return true
        }
        return false
    }

    override fun IOnResume() {
        super.IOnResume()
        AdvManager.setState(1, true)
        // The dialog check is posted so it runs after the current resume work, while the ad
        // message below fires 1500 ms later.
        mHandler.post {
            show4TabDialog(activity)
        }
        // 延时展示广告
        mHandler.sendEmptyMessageDelayed(1, 1500)
    }

    override fun handleMessageImp(msg: Message): Boolean {
        when (msg.what) {
            // Handles the delayed message sent in IOnResume; it is consumed even when ads are
            // disabled, and other messages go to the base handler.
            1 -> {
                if (AdvertisementHandle.isAdvEnabled()) {
                    AdvManager.getInstance(applicationContext).show()
                }
                return true
            }
            else -> return super.handleMessageImp(msg)
        }
    }

    /**
     * Read at init time to decide in which order the listed dialog types are shown.
     */
    override fun getSupportDialogOrder(): IntArray = supportDialogOrder



    override fun IOnPause() {
        super.IOnPause()
        // Undoes the ad state set in IOnResume.
        AdvManager.setState(1, false)
    }

    override fun getSupportDialogType(): Int {
        return 131075
    }

    override fun isNeedShowBrandExpansion(curActivity: Activity): Boolean {
        return super.isNeedShowBrandExpansion(curActivity)
    }

    override fun onNoInitSwitchCurrentMainTab() {
        super.onNoInitSwitchCurrentMainTab()
    }

    override fun show4TabDialog(curActivity: Activity?) {
        super.show4TabDialog(curActivity)
    }

    override fun show4TabDialog(curActivity: Activity, cdekey: Int) {
        super.show4TabDialog(curActivity, cdekey)
    }

    /**
     * 初始化时，使用此顺序加载弹窗
     */
    private val supportDialogOrder: IntArray = intArrayOf(131074, 131073)

    companion object {
        const val TAG = "FeedLogger"

        // 在 Zebra 的 loadInfo bundle 中，使用此 key 标记本次请求的加载类型，
        // 之后根据加载类型处理过程逻辑和回调数据。
        const val LOAD_TYPE = "load_type"
        // 首屏加载
        const val LOAD_TYPE_FIRST_SCREEN = 0
        // 信息流加载
        const val LOAD_TYPE_INFO_STREAM = 1
        //用户自己点击取消 Tag 选中，需要重新加载信息流
        const val LOAD_TYPE_INFO_STREAM_CANCEL_SELECT_TAG = 2
        // 加载的页码
        const val LOAD_PAGE_INDEX = "page_index"
        // 信息流当前 Tag ID
        const val LOAD_INFO_STREAM_TAG_ID = "load_info_stream_tag_id"

        /**
         * 构建加载信息
         * @param loadType 加载类型
         * @param infoStreamIndex 加载的下标索引
         * @param infoStreamTagId 加载信息流的 tag 的 ID
         * @return 返回加载信息 bundle
         */
        @JvmStatic
        fun buildLoadInfo(loadType: Int, infoStreamIndex: Int? = null, infoStreamTagId: String? = null) =
            Bundle().apply {
                // parseLoadType reads this back with getInt's default of 0, which equals
                // LOAD_TYPE_FIRST_SCREEN when the key is missing.
                putInt(LOAD_TYPE, loadType)

                // Optional entries are left out when null, so parseInfoStreamIndex falls back to 1
                // and parseInfoStreamTagId returns null.
                if (infoStreamIndex != null) {
                    putInt(LOAD_PAGE_INDEX, infoStreamIndex)
                }

                // A present tag ID is what makes onDataInit rebuild the list below the tag row
                // instead of appending.
                if (infoStreamTagId != null) {
                    putString(LOAD_INFO_STREAM_TAG_ID, infoStreamTagId)
                }
            }

        /**
         * 读取加载类型，默认返回 LOAD_TYPE_FIRST_SCREEN
         * @return 返回加载类型
         */
        @JvmStatic
        fun parseLoadType(loadInfo: Bundle) = loadInfo.getInt(LOAD_TYPE)

        /**
         * 读取页面的下标索引
         * @return 返回下标索引，默认 1
         */
        @JvmStatic
        fun parseInfoStreamIndex(loadInfo: Bundle) = loadInfo.getInt(LOAD_PAGE_INDEX, 1)

        /**
         * 读取信息流的 tagId
         * @return 返回 tagId，有可能为 null
         */
        @JvmStatic
        fun parseInfoStreamTagId(loadInfo: Bundle) = loadInfo.getString(LOAD_INFO_STREAM_TAG_ID)
    }
}
