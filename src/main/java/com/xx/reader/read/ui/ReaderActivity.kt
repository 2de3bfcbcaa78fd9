package com.xx.reader.read.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.widget.ActivityRepeatManager
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.bean.ParaCommentListModel
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.api.bean.role.ParaCommentBean
import com.xx.reader.api.listener.ParaCommentListListener
import com.xx.reader.api.tts.ITtsStateObserver
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.config.ConfigWrapper
import com.xx.reader.read.config.ReadPageConfigLiveData
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.ReadLineInfoSettingProvider
import com.xx.reader.read.internal.XXBookMarkLineManager
import com.xx.reader.read.internal.XXNormalPageGenerationEventListener
import com.xx.reader.read.internal.XXParaEndClickListener
import com.xx.reader.read.internal.XXParaEndSignatureManager
import com.xx.reader.read.internal.XXParaSelectionContext
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.internal.turnpage.TurnPageConfiguration
import com.xx.reader.read.ui.ad.XXReadPageAdDialog
import com.xx.reader.read.ui.autoread.AutoReadRuleImpl
import com.xx.reader.read.ui.autoread.AutoReadUIHelper
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.xx.reader.read.ui.line.endpage.XxEndPagePagerSnapHelper
import com.xx.reader.read.ui.menu.ReadPageMenu
import com.xx.reader.read.ui.paraend.RoleParaEndTipHelper
import com.xx.reader.read.ui.view.ReadPageRootLayout
import com.xx.reader.reader.api.StartParams
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.callback.IOnPageChangeListener
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor
import java.lang.ref.WeakReference

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit,
        BuffLoadListener {

    private val logTag = TagPrefix.prefix + "ReaderActivity"
    /**
     * 根布局
     */
    private var rootLayout: ReadPageRootLayout? = null

    internal var bookMarkIcon: View? = null

    internal var bookMarkTipView: View? = null

    private var mIsAnimEnded: Boolean = false

    private var mIsAnimRunning: Boolean = false

    private var hasPendingMenu = false

    private var readPageMenu: ReadPageMenu? = null
    private var readEventListener: ReadEventListener? = null
    private var lastChapterId = 0L
    private var hasResumed = false
    private var isFirstLoad = false
    private var isSettingChanged = false

    private var exitCallback: Runnable? = null

    private var isBookOpened: Boolean = false

    private val readerViewModel: ReaderViewModel by lazy {
        ViewModelProvider(this).get(ReaderViewModel::class.java)
    }

    private val pageChangeListener: IOnPageChangeListener by lazy {
        createPageChangeListener()
    }

    private val chapterManager: XXTxtChapterManager = XXTxtChapterManager()

    private val authorWordsManagerLazy = lazy {
        AuthorWordsSrcManager()
    }
    private val authorWordsSrcManager by authorWordsManagerLazy
    /**
     * This is a getter rather than a stored value, so it can refer to paraendClickListenerLazy
     * declared further down; the listener is built on first use.
     */
    private val paraendClickListener get() = paraendClickListenerLazy.value

    private var startParams: StartParams? = null

    private var autoReadHelper: AutoReadUIHelper? = null

    private val autoReadRuleLazy = lazy {
        AutoReadRuleImpl(this)
    }
    private val autoReadRule by autoReadRuleLazy

    private var roleParaEndTipHelper: RoleParaEndTipHelper? = null

    private var isBrowseLocked = false

    /**
     * 尾页滑动Snap
     */
    private var endPageSnapHelper: XxEndPagePagerSnapHelper? = null

    private var isConfigObserverRegistered = false

    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null
    private val bookMarkLineManagerLazy = lazy {
        // startParams and rootLayout are captured on first access; touching bookMarkLineManager
        // before they are assigned leaves the manager holding nulls.
        XXBookMarkLineManager(this, startParams, chapterManager, rootLayout)
    }
    private val bookMarkLineManager by bookMarkLineManagerLazy
    private var headerHeight = 0
    private var bookReader: YWBookReader? = null
    private var footerHeight = 0
    private var hasPendingAttach = false
    private var isAutoReading = false
    private var readPageAdDialog: XXReadPageAdDialog? = null
    private var adDialog: XXReadPageAdDialog? = null
    private var recyclerView: RecyclerView? = null

    private val readLineInfoSettingProviderLazy = lazy {
        // The provider gets only a weak reference; the field readLineInfoClickListener in this
        // activity keeps the listener alive.
        ReadLineInfoSettingProvider(mHandler, readConfigAdapter, authorWordsSrcManager,
                WeakReference(readLineInfoClickListener))
    }

    private val readLineInfoSettingProvider by readLineInfoSettingProviderLazy

    private val paraEndSignatureManagerLazy = lazy {
        XXParaEndSignatureManager(this, readConfigAdapter, this::requestAuthorComment)
    }
    private val paraEndSignatureManager by paraEndSignatureManagerLazy

    private val paraSelectionContextLazy = lazy {
        XXParaSelectionContext(this)
    }
    private val paraSelectionContext by paraSelectionContextLazy

    /**
     * This is a getter for the same reason: adapterLazy is declared below and resolved only on
     * first call.
     */
    private val readConfigAdapter: ReadConfigAdapter
        get() = adapterLazy.value

    private val readLineInfoClickListener = object : ReadLineInfoSettingProvider.ReadLineInfoClickListener {
        override fun onReplyClick(cbid: Long, ccid: Int, parseContent: String) {
            // Without an account service the click is ignored.
            val loginService = ReaderModule.instance.getAccountService()?: return

            if (loginService.isBindPhone()) {
                openReplyComment(cbid, ccid, parseContent)
            } else {
                // The task is registered before startLogin so it is in place when login reports
                // back. Only result 1 opens the reply; any other result drops it.
                setLoginNextTask {
                    if (it == 1) {
                        openReplyComment(cbid, ccid, parseContent)
                    }
                }
                startLogin()
            }
        }

        override fun onHeaderClick() {
            val book = readerViewModel.bookInfo.value?: return
            // Without an authorid nothing opens, even when authorQurl is set.
            book.authorid?: return
            if (!TextUtils.isEmpty(book.authorQurl)) {
                book.authorQurl?.let {
                    ReaderModule.instance.getMiscService()?.openUrl(this@ReaderActivity, it)
                }
            }
        }

        override fun onCommentClick(cbid: Long, ccid: Int) {
            val loginService = ReaderModule.instance.getAccountService()?: return
            if (loginService.isBindPhone()) {
                openParaComment(cbid, ccid)
            } else {
                // The comment page opens only on login result 1, as for replies.
                setLoginNextTask {
                    if (it == 1) {
                        openParaComment(cbid, ccid)
                    }
                }
                startLogin()
            }
        }
    }

    private val turnPageConfigurationLazy = lazy { TurnPageConfiguration(this) }
    private val turnPageConfiguration by turnPageConfigurationLazy

    private val normalPageGenerationEventListenerLazy = lazy {
        XXNormalPageGenerationEventListener(this)
    }
    private val normalPageGenerationEventListener by normalPageGenerationEventListenerLazy

    private val clickRegionTypeDeciderLazy = lazy {
        DefaultClickRegionTypeDecider()
    }
    private val clickRegionTypeDecider by clickRegionTypeDeciderLazy

    private val paraendClickListenerLazy = lazy {
        XXParaEndClickListener(this, supportFragmentManager)
    }
    private val adapterLazy = lazy { ReadConfigAdapter(this) }
    private val gestureInterceptors = ArrayList<IGestureInterceptor>()
    private var bookMark: BookMarkModel? = null
    private var isFirstLoad2 = true
    private var pendingRunnable: Runnable? = null

    private var loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A missing extra counts as false, so the chapter info is refetched only on an
            // explicit success.
            if (intent.getBooleanExtra("loginSuccess", false)) {
                readerViewModel.toastMessage.postValue("登录成功")
                readerViewModel.fetchChapterOverInfo()
            }
        }
    }

    /**
     * Captured once at construction, so the tag stays the same for the life of this instance.
     */
    private val instanceTag = toString()

    /**
     * One observer instance is kept so that removeConfigObservers can detach exactly this
     * observer; a fresh lambda would not match.
     */
    private val configObserver = Observer<ConfigWrapper> { onPageConfigChanged(this, it) }

    /**
     * LinkedHashMap keeps entries in insertion order.
     */
    private val idMap: MutableMap<Long, Long> = LinkedHashMap()

    private val ttsStateObserver = object : ITtsStateObserver {
        override fun onPlayStateChanged(state: TtsPlayState) {
            readerViewModel.ttsPlayState.postValue(state)
            // Only a change from false to true is acted on: a non-IDLE state while already active
            // does nothing, and a null (never set) value does not match false, so it also does
            // nothing.
            if (state != TtsPlayState.IDLE && readerViewModel.isTtsActive.value == false) {
                if (isBrowseLocked) {
                    readerViewModel.isTtsActive.postValue(true)
                } else {
                    // 未锁定时延迟1秒再标记
                    rootLayout?.postDelayed({
                        readerViewModel.isTtsActive.postValue(true)
                    }, 1000L)
                }
            } else if (state == TtsPlayState.IDLE) {
                // IDLE always clears the flag at once, whatever the lock state.
                readerViewModel.isTtsActive.postValue(false)
            }
        }
    }

    private fun initCommentObservers() {
        // The observers are tied to this activity's lifecycle. The companion handlers get the
        // activity passed in because they have no instance of their own.
        readerViewModel.interactiveComment.observe(this, Observer { onInteractiveCommentChanged(this, it) })
        readerViewModel.paraComment.observe(this, Observer { onParaCommentChanged(this, it) })
        readerViewModel.currentChapterId.observe(this, Observer { onCcidChanged(this, it) })
    }

    private fun removeConfigObservers() {
        // All six sources and configObserver are detached together from the shared instance, so
        // nothing from this activity keeps receiving config changes.
        ReadPageConfigLiveData.instance.removeSource(readerViewModel.themeConfig)
        ReadPageConfigLiveData.instance.removeSource(readerViewModel.fontConfig)
        ReadPageConfigLiveData.instance.removeSource(readerViewModel.spacingConfig)
        ReadPageConfigLiveData.instance.removeSource(readerViewModel.turnPageConfig)
        ReadPageConfigLiveData.instance.removeSource(readerViewModel.paraEndConfig)
        ReadPageConfigLiveData.instance.removeSource(readerViewModel.autoReadConfig)
        ReadPageConfigLiveData.instance.removeObserver(configObserver)
    }

    /**
     * 拉取作者说评论，结果写入对应章节的AuthorWordsSrc后通知刷新
     */
    internal fun requestAuthorComment(cbid: String, ccid: Long, index: Int) {
        ReaderModule.instance.getUGCService()?.requestParaCommentList(cbid, ccid, index, 1, 5, 0L,
                object : ParaCommentListListener {
                    override fun onFailed(msg: String) {
                        Logger.d(logTag,
                                "requestAuthorComment onFailed, cbid is $cbid, ccid is $ccid, msg is $msg", true)
                        // On failure the earlier comment list is dropped, so old comments are not
                        // shown beside a failed request. If no AuthorWordsSrc exists for ccid,
                        // nothing is stored, but the update is still posted.
                        authorWordsSrcManager.getAuthorWordsSrc(ccid)?.commentListModel = null
                        // postValue can be called from any thread. Both outcomes post ccid so
                        // observers refresh either way.
                        readerViewModel.authorCommentUpdate.postValue(ccid)
                    }

                    override fun onSuccess(model: ParaCommentListModel?) {
                        Logger.d(logTag,
                                "requestAuthorComment onSuccess, cbid is $cbid, ccid is $ccid, total is ${model?.total}, list size is ${model?.commentList?.size}",
                                true)
                        authorWordsSrcManager.getAuthorWordsSrc(ccid)?.commentListModel = model
                        readerViewModel.authorCommentUpdate.postValue(ccid)
                    }
                })
    }

    private fun requestSignInfo(from: String) {
        Logger.d(logTag, "requestSignInfo from $from")
        ReaderModule.instance.getMiscService()?.requestSignInInfo(this) {
            // A null readTime is posted as 0.
            readerViewModel.readTime.postValue(it.readTime ?: 0)
            val qurl = it.qurl
            // A null or empty qurl keeps the previously stored signInQurl.
            if (qurl != null && qurl.isNotEmpty()) {
                ReaderConfig.signInQurl = qurl
            }
        }
    }

    companion object {
        const val ADD_BOOKSHELF_ACTION_TIME = 30 * 1000
        const val DIALOG_BOOK_ONLINE_ADD_BOOKSHELF = 300001
        const val DIALOG_BOOK_ONLINE_SYN_BOOK_PROGRESS = 300002
        private val SAVED_BUNDLE_KEY_SHOW_SETTING =
                "saved_bundle_key_show_setting"
        private val CHANNEL_TAG = "saved_bundle_key_position"

        private fun applyReadMenuStats(activity: ReaderActivity, dataSet: DataSet) {
            // A missing book id becomes the string "null" before lookup.
            val x5 = StatisticsUtils.getX5bid(activity.readerViewModel.bookInfo.value?.id.toString())
            dataSet.setData("x5", x5)
            dataSet.setData("x2", "0")
            dataSet.setData("pdid", "new_read_page_menu")
        }

        /**
         * 保存当前段落评论列表
         * @param comment com.xx.reader.api.bean.role.ParaCommentBean
         */
        private fun onParaCommentChanged(activity: ReaderActivity, comment: ParaCommentBean) {
            activity.paraEndSignatureManager.saveParaComments(comment.cbid?.toString(), comment.ccid, comment.paraList)
            activity.bookReader?.q()?.o(comment.ccid)
        }

        /**
         * 更新插入评论到正文中需要的内容
         * @param comment com.xx.reader.api.bean.role.InteractiveCommentBean
         */
        private fun onInteractiveCommentChanged(activity: ReaderActivity, comment: InteractiveCommentBean) {
            // The bean is stored before the current chapter info is checked, so it is kept even
            // when insertion is skipped.
            activity.chapterFormatInterceptor?.interactiveCommentBean = comment
            activity.bookReader?.let {
                // The return leaves onInteractiveCommentChanged, because let is inline.
                val info = it.w()?.k()?: return
                activity.chapterFormatInterceptor?.insertPostLines(info.g(), 1010)
            }
        }

        private fun onCcidChanged(activity: ReaderActivity, ccid: Long) {
            // With no book info the media list is not refreshed.
            val cbid = activity.readerViewModel.bookInfo.value?.id?.toString() ?: return
            activity.refreshMediaList(cbid, ccid)
        }
    }

}
