/*
 * Runs the online reading screen: onCreate builds a YWBookReader engine from this activity's
 * shared chapter manager, config adapter, line providers and listeners, attaches its view to the
 * root layout, and asks ReaderViewModel to open the book; the engine then opens it once bookLoaded
 * reports success. Most work is driven by LiveData observers registered in onCreate, whose
 * handlers, many of them companion functions taking the activity, store chapter-end, role, comment
 * and ad data on ChapterFormatInterceptor and then insert lines or reload chapters through the
 * engine's controllers. Engine page-turn and scroll callbacks flow the other way, posting position
 * and chapter into the view model and matching stored bookmarks against the visible range.
 * Progress is saved on pause and when the menu opens, and onDestroy removes the shared config
 * observers, the TTS observer and the engine, clearing ReaderModule's reader only when it is this
 * one.
 */
package com.xx.reader.read.ui

import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.Toast
import androidx.annotation.MainThread
import androidx.annotation.StringRes
import androidx.annotation.UiThread
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.baseutil.livedatabus.AutoBuyInfo
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.engine.repage.remove.LineTypeRemoveAction
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.callback.ILineInserter
import com.ixlefen.reader.framework.callback.IOnPageChangeListener
import com.ixlefen.reader.framework.contract.IPageUnderLiner
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.manager.OnOpenBookListener
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.style.ReaderStyle
import com.ixlefen.reader.framework.style.TypeAreaSize
import com.ixlefen.reader.framework.style.TypePageRect
import com.ixlefen.reader.framework.view.BaseEngineView
import com.ixlefen.reader.framework.view.OnScrollListener
import com.ixlefen.reader.framework.view.OnSizeChangedListener
import com.ixlefen.reader.framework.view.headerfooter.IHeaderFooter
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory
import com.ixlefen.reader.framework.view.pageflip.OnFlipViewChangedListener
import com.ixlefen.reader.framework.utils.DefaultClickRegionTypeDecider
import com.tencent.util.WeakReferenceHandler
import android.os.Handler
import android.os.Looper
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.activity.IAppForegroundStatusChangeListener
import com.qq.reader.activity.readerbase.MyAlertDialogFragment
import com.qq.reader.common.Init
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.monitor.ActivityLeakSolution
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.view.AlertDialog
import com.qq.reader.view.ProgressDialogHelper
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.ActivityRepeatManager
import com.tencent.qmethod.pandoraex.monitor.SilentCallMonitor
import com.xx.reader.api.bean.AddBookMarkRequestParam
import com.xx.reader.api.bean.AddBookMarkResponse
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.bean.BookMarkResponse
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.api.bean.MarkResponse
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.ParaCommentListModel
import com.xx.reader.api.bean.ReadProgressInfo
import com.xx.reader.api.bean.RewardReceiveResult
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.bean.role.ChapterRoleAudioInfo
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.api.bean.role.ParaCommentBean
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.api.listener.ParaCommentListDismissListener
import com.xx.reader.api.listener.ParaCommentListListener
import com.xx.reader.api.listener.ParaPostListener
import com.xx.reader.api.tts.ITtsStateObserver
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.appconfig.Config
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.common.ui.widget.PushDialog
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.Utils
import com.xx.reader.read.bean.BookCloudProgressInfo
import com.xx.reader.read.bean.ParagraphHighlight
import com.xx.reader.read.collect.ReadTimingCollector
import com.xx.reader.read.config.ConfigWrapper
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.PageConfig
import com.xx.reader.read.config.ReadPageConfigLiveData
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.db.bookmark.BookMarkListManager
import com.xx.reader.read.db.bookmark.LrBookMarkDrawable
import com.xx.reader.read.db.bookmark.TbBookMarkDrawable
import com.xx.reader.read.db.mark.MarkListManager
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.internal.OnlineFileProvider
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.ReadLineInfoSettingProvider
import com.xx.reader.read.internal.ReadPagePrepareListener
import com.xx.reader.read.internal.XXBookMarkLineManager
import com.xx.reader.read.internal.XXNormalPageGenerationEventListener
import com.xx.reader.read.internal.XXParaEndClickListener
import com.xx.reader.read.internal.XXParaEndSignatureManager
import com.xx.reader.read.internal.XXParaSelectionContext
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.internal.log.LogImpl
import com.xx.reader.read.internal.turnpage.ClickRegionTypeDecider
import com.xx.reader.read.internal.turnpage.ITurnPageEventListener
import com.xx.reader.read.internal.turnpage.TurnPageConfiguration
import com.xx.reader.read.ui.ad.XXReadPageAdDialog
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.autoread.AutoReadRuleImpl
import com.xx.reader.read.ui.autoread.AutoReadTipView
import com.xx.reader.read.ui.autoread.AutoReadUIHelper
import com.xx.reader.read.ui.buypage.BuyPageInfoEx
import com.xx.reader.read.ui.commonpage.SpecialPageBuilder
import com.xx.reader.read.ui.commonpage.SpecialPageExListener
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.xx.reader.read.ui.line.endpage.BookEndPageLineInfo
import com.xx.reader.read.ui.line.endpage.XxEndPagePagerSnapHelper
import com.xx.reader.read.ui.menu.ReadPageMenu
import com.xx.reader.read.ui.paraend.RoleParaEndTipHelper
import com.xx.reader.read.ui.view.FooterView
import com.xx.reader.read.ui.view.HeaderView
import com.xx.reader.read.ui.view.ReadAwardTopBarView
import com.xx.reader.read.ui.view.ReadPageRootLayout
import com.xx.reader.read.ui.view.SubmenuSettingView
import com.xx.reader.reader.api.StartParams
import java.lang.ref.WeakReference

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit, IAppForegroundStatusChangeListener,
        BuffLoadListener {

    /**
     * Tag for most log calls in this class; a few calls use the literal "ReaderActivity" or a
     * per-chapter media tag instead.
     */
    private val logTag = TagPrefix.prefix + "ReaderActivity"

    /**
     * 根布局
     */
    private var rootLayout: ReadPageRootLayout? = null


    /**
     * Exposed to Java as a plain field. The paging-mode page turn and the scroll-mode add-bookmark
     * success show or hide it, and changeTheme replaces its background with an LrBookMarkDrawable
     * for the new theme id.
     */
    @JvmField
    var bookMarkIcon: View? = null


    /**
     * Tip marker for a bookmark in the visible range. updateBookmarkIcon shows it in scroll mode
     * when a stored mark falls in range, the paging-mode add-bookmark success shows it, and
     * changeTheme repaints it with a TbBookMarkDrawable.
     */
    @JvmField
    var bookMarkTipView: View? = null


    private var mIsAnimEnded: Boolean = false


    private var mIsAnimRunning: Boolean = false


    // 值：true 已触发列表滑动，false 还未触发列表滑动
    private var hasPendingMenu = false


    /**
     * Created on demand by getReadMenuView and added over the content. removeFloatingLayout
     * detaches it and sets this to null, so the next getReadMenuView call builds and attaches a
     * fresh menu with fresh listeners.
     */
    private var readPageMenu: ReadPageMenu? = null

    /**
     * Assigned a ReadTimingCollector in onBookInfoLoaded; until then the onChapterStart,
     * onChapterEnd, onPageSwitch and onReadStop calls made through ?. do nothing, so timing only
     * covers an opened book.
     */
    private var readEventListener: ReadEventListener? = null

    /**
     * Holds System.currentTimeMillis() taken at the end of onCreate; exitReader subtracts it from
     * the current time and finishes directly when fewer than 30000 ms have passed.
     */
    private var lastChapterId = 0L

    /**
     * Set true in onPause (on N and later only outside multi-window mode) and false in onResume.
     * handleSizeChanged updates the CommonConstant screen sizes and may relayout text only while
     * it is false.
     */
    private var hasResumed = false

    /**
     * Gate for volume-key paging in onKeyDown. It starts from ReaderConfig.isTurnByVolBtn and is
     * then overwritten by onFirstLoadChanged, by setPageSyncPaused on each ttsPlaying change, and
     * by a turnByVolBtn value arriving from another page's config change.
     */
    private var isFirstLoad = false

    /**
     * Starts from ReaderConfig.isDontSleep and is passed to setKeepScreenOn once in onCreate;
     * later keep-screen-on changes go through the observers instead.
     */
    private var isSettingChanged = false


    /**
     * Set by exitReader and run by finish() after super.finish(), so it runs whichever path
     * finishes the activity; each exitReader call replaces it, including with null.
     */
    private var exitCallback: Runnable? = null


    /**
     * False while openBook is pending; both the success and the error callback set it true.
     */
    private var isBookOpened: Boolean = false


    /**
     * ViewModelProvider(this) returns one instance per activity for a given class, so this and
     * viewModel below refer to the same ReaderViewModel.
     */
    private val readerViewModel: ReaderViewModel by lazy {
        ViewModelProvider(this).get(ReaderViewModel::class.java)
    }

    /**
     * Visible to Java as getReaderViewModelInstance; exitReader and other members also use it
     * internally.
     */
    @JvmName("getReaderViewModelInstance")
    internal fun getViewModel(): ReaderViewModel = readerViewModel


    /**
     * Built on first access, which is the builder call in initBookReader.
     */
    private val pageChangeListener: IOnPageChangeListener by lazy {
        createPageChangeListener()
    }


    /**
     * One chapter manager shared with the engine, the format interceptor and the view model. Its
     * chapterInfos are set in onBookInfoLoaded and replaced in observeBookEndPage when the
     * refreshed list grows; it also serves chapter lookups for titles, bookmarks and saved
     * progress.
     */
    private val chapterManager: XXTxtChapterManager = XXTxtChapterManager()


    private val authorWordsManagerLazy = lazy {
        AuthorWordsSrcManagerProvider()
    }


    /**
     * Single store of per-chapter author words. initBookReader hands it to chapterManager,
     * paraEndSignatureManager and the interceptor, and requestAuthorComment and openParaComment
     * write comment data into its entries.
     */
    private val authorWordsSrcManager: AuthorWordsSrcManager by lazy {
        AuthorWordsSrcManagerProvider()
    }

    private val paraEndClickListener get() = paraendClickListenerLazy.value


    /**
     * Read from the intent in onCreate before super.onCreate; null when the extra is absent. The
     * bookmark line manager captures it on first access, so that manager must not be touched
     * before onCreate reads it.
     */
    private var startParams: StartParams? = null


    /**
     * Creates the AutoReadUIHelper on first access and caches it in autoReadUIHelper; every later
     * read returns that same object.
     */
    private val autoReadHelper: AutoReadUIHelper
        get() {
            if (autoReadUIHelper == null) {
                autoReadUIHelper = AutoReadUIHelper(this@ReaderActivity)
            }
            return autoReadUIHelper!!
        }


    private val autoReadRuleLazy = lazy {
        AutoReadRuleImpl(this)
    }


    /**
     * Decides whether auto reading may start, and is told of page turns by onBeforeTurnPage while
     * auto reading runs unpaused.
     */
    private val autoReadRule: AutoReadRuleImpl by lazy {
        AutoReadRuleImpl(this@ReaderActivity)
    }


    /**
     * Created near the end of onCreate, then reset and cleared in onDestroy; the flip and scroll
     * callbacks call it through ?. so they skip it outside that span.
     */
    private var roleParaEndTipHelper: RoleParaEndTipHelper? = null


    /**
     * Set true by onRestart. Once set, a TTS state change and onResume mark ttsPlaying and loading
     * at once instead of after 1000 ms, and onResume no longer shows the browse-mode toast.
     */
    private var isBrowseLocked = false


    /**
     * 尾页滑动Snap
     */
    private var endPageSnapHelper: XxEndPagePagerSnapHelper? = null

    /**
     * 标记AllReadPage观察者是否监听了配置变化
     */
    private var isConfigObserverRegistered = false


    /**
     * Created in initBookReader before the engine is built, and passed to it as page format
     * interceptor. Observers set book data on it and call insertPostLines to add line types to a
     * chapter.
     */
    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null

    /**
     * Captures startParams and rootLayout when first resolved, which happens in initBookReader;
     * onCreate sets both before that call.
     */
    private val bookMarkLineManagerLazy = lazy {
        XXBookMarkLineManager(this, startParams, chapterManager, rootLayout)
    }


    private val bookMarkLineManager: XXBookMarkLineManager by bookMarkLineManagerLazy

    /**
     * Measured height of the header view. createFooter writes it and createHeader passes it with
     * footerHeight to setHeaderFooterSize, so it stays 0 until a footer has been created.
     */
    private var headerHeight = 0

    /**
     * Built by initBookReader and released and cleared in onDestroy; most calls reach it through
     * ?. and so do nothing outside that span.
     */
    private var bookReader: YWBookReader? = null

    private var footerHeight = 0

    /**
     * Set in onPause when TTS is paused; onResume then skips jumping to the TTS progress while TTS
     * is still paused.
     */
    private var hasPendingAttach = false


    /**
     * Set to the negation of the turn direction in onPageTurned: false after a forward turn, true
     * after a backward one.
     */
    private var isAutoReading: Boolean = false


    // 阅读页广告弹窗
    private var readPageAdDialog: XXReadPageAdDialog? = null

    /**
     * Ad dialog for exitReader; built once with the config found on the first exit and reused
     * afterwards.
     */
    private var adDialog: XXReadPageAdDialog? = null

    /**
     * Last RecyclerView reported by a scroll-state change; when a different one appears, the
     * end-page snap helper is attached to it.
     */
    private var recyclerView: RecyclerView? = null


    // Held here so the WeakReferenceHandler's callback lives as long as this activity.
    private val handlerCallback = Handler.Callback { handleMessageImp(it) }

    /**
     * Handler on the main looper that dispatches through handlerCallback; created on first use,
     * when the line info provider is built.
     */
    private val weakHandler by lazy { WeakReferenceHandler(Looper.getMainLooper(), handlerCallback) }

    /**
     * The click listener is passed inside a WeakReference; it stays reachable because it is also a
     * field of this activity.
     */
    private val readLineInfoSettingProviderLazy = lazy {
        ReadLineInfoSettingProvider(weakHandler, readConfigAdapter, authorWordsSrcManager,
                WeakReference(readLineInfoClickListener))
    }


    private val readLineInfoSettingProvider by readLineInfoSettingProviderLazy


    private val paraEndSignatureManagerLazy = lazy {
        XXParaEndSignatureManager(this, readConfigAdapter, ParaEndSignatureCallback(this))
    }

    private val paraEndSignatureManager: XXParaEndSignatureManager
    get() {
        return paraEndSignatureManagerLazy.value
    }

    private val paraSelectionContextLazy: Lazy<XXParaSelectionContext> = lazy { XXParaSelectionContext(this) }

    private val paraSelectionContext: XXParaSelectionContext
        get() {
        return paraSelectionContextLazy.value
    }


    private val readConfigAdapter: ReadConfigAdapter
        get() = adapterLazy.value


    /**
     * Clicks from reader lines. Reply and comment clicks run at once when the account has a bound
     * phone; otherwise the action is queued to run only if login reports 1, and login starts.
     * Without an account service the click is dropped.
     */
    private val readLineInfoClickListener = object : ReadLineInfoSettingProvider.ReadLineInfoClickListener {
        override fun onReplyClick(cbid: Long, ccid: Int, parseContent: String) {
            val loginService = ReaderModule.accountService?: return

            if (loginService.isBindPhone()) {
                openReplyComment(cbid, ccid, parseContent)
            } else {
                setLoginNextTask {
                    if (it == 1) {
                        openReplyComment(cbid, ccid, parseContent)
                    }
                }
                startLogin()
            }
        }

        // Opens the author's link only when the book is loaded, has an author id and a non-empty
        // authorQurl; otherwise the tap does nothing.
        override fun onHeaderClick() {
            val book = readerViewModel.bookInfo.value?: return
            book.authorid?: return
            if (!TextUtils.isEmpty(book.authorQurl)) {
                book.authorQurl?.let {
                    ReaderModule.miscService?.openUrl(this@ReaderActivity, it)
                }
            }
        }

        override fun onCommentClick(cbid: Long, ccid: Int) {
            val loginService = ReaderModule.accountService?: return
            if (loginService.isBindPhone()) {
                openParaComment(cbid, ccid)
            } else {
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


    /**
     * Its listener is set from createTurnPageListener in initBookReader before the engine is built
     * with it.
     */
    private val turnPageConfiguration: TurnPageConfiguration by lazy { TurnPageConfiguration(this) }


    private val normalPageGenerationEventListenerLazy = lazy {
        XXNormalPageGenerationEventListener(this)
    }

    /**
     * Engine page-generation listener, resolved when the builder takes it.
     */
    private val normalPageGenerationEventListener by normalPageGenerationEventListenerLazy


    private val clickRegionTypeDeciderLazy = lazy {
        DefaultClickRegionTypeDecider()
    }


    /**
     * Click region decider given to the engine; applyClickRegionSetting flips its leftTurnsNext
     * flag for one-handed mode.
     */
    private val clickRegionTypeDecider: ClickRegionTypeDecider by lazy {
        ClickRegionTypeDecider()
    }


    /**
     * Para-end click listener bound to this activity's fragment manager. It is also added as a
     * gesture interceptor and receives the read event listener once the book loads.
     */
    private val paraendClickListenerLazy = lazy {
        XXParaEndClickListener(this, supportFragmentManager)
    }

    /**
     * Reader config adapter shared by the engine, the line and para-end providers and the
     * interceptor; it also supplies layout sizes for key and size handling.
     */
    private val adapterLazy = lazy { ReadConfigAdapter(this) }

    /**
     * Interceptors handed to the engine builder; initBookReader adds the para-end listener before
     * build, so it is in the list the engine sees.
     */
    private val gestureInterceptors = ArrayList<IGestureInterceptor>()

    /**
     * Bookmark found on the visible range by updateBookmarkIcon, or set through setMBookMark; menu
     * add and remove work on mBookMark instead.
     */
    private var bookMark: BookMarkModel? = null

    private var isFirstLoad2 = true

    /**
     * Ad-config polling task. Value 0 from adPollSignal creates or reschedules it, 1 cancels and
     * clears it, and refreshAdConfig reposts it after each run, so polling repeats every 60000 ms
     * until cancelled or destroyed.
     */
    private var pendingRunnable: Runnable? = null


    /**
     * Registered through the account service in onCreate and unregistered in onDestroy. Only a
     * broadcast carrying loginSuccess=true shows the success toast and refetches chapter-over
     * info.
     */
    private var loginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getBooleanExtra("loginSuccess", false)) {
                readerViewModel.toastMessage.postValue("登录成功")
                readerViewModel.fetchChapterOverInfo()
            }
        }
    }


    private val instanceTag = toString()


    /**
     * Observer of the shared ReadPageConfigLiveData. It is added with observeForever, so
     * removeConfigObservers must remove it, or the singleton keeps this activity reachable.
     */
    private val configObserver = Observer<ConfigWrapper> { onPageConfigChanged(it) }


    private val idMap: MutableMap<Long, Long> = LinkedHashMap()


    /**
     * Mirrors TTS state into the view model with postValue. A non-idle state marks ttsPlaying true
     * only when it is currently false; a null value is left alone. When browsing is locked the
     * mark is immediate, otherwise it is delayed by 1000 ms. IDLE always marks false.
     */
    private val ttsStateObserver = object : ITtsStateObserver {
        override fun onStateChanged(state: TtsPlayState) {
            readerViewModel.ttsState.postValue(state)
            if (state != TtsPlayState.IDLE && readerViewModel.ttsPlaying.value == false) {
                if (isBrowseLocked) {
                    readerViewModel.ttsPlaying.postValue(true)
                } else {
                    // 未锁定时延迟1秒再标记
                    rootLayout?.postDelayed({
                        readerViewModel.ttsPlaying.postValue(true)
                    }, 1000L)
                }
            } else if (state == TtsPlayState.IDLE) {
                readerViewModel.ttsPlaying.postValue(false)
            }
        }
    }


    /**
     * Sends interactive comments, paragraph comments and refresh chapter ids to their companion
     * handlers for the lifetime of this activity.
     */
    private fun initCommentObservers() {
        readerViewModel.interactiveComment.observe(this, Observer { onInteractiveCommentChanged(this, it) })
        readerViewModel.paraComment.observe(this, Observer { onParaCommentChanged(this, it) })
        readerViewModel.refreshCcid.observe(this, Observer { onCcidChanged(this, it) })
    }


    /**
     * Undoes registerConfigObservers on the shared singleton: it detaches each view model source
     * and then the forever observer.
     */
    private fun removeConfigObservers() {
        ReadPageConfigLiveData.getInstance().removeSource(readerViewModel.pageConfig)
        ReadPageConfigLiveData.getInstance().removeSource(readerViewModel.theme)
        ReadPageConfigLiveData.getInstance().removeSource(readerViewModel.bubbleVisible)
        ReadPageConfigLiveData.getInstance().removeSource(readerViewModel.fontLoaded)
        ReadPageConfigLiveData.getInstance().removeSource(readerViewModel.ttsPlaying)
        ReadPageConfigLiveData.getInstance().removeSource(readerViewModel.fontSize)
        ReadPageConfigLiveData.getInstance().removeObserver(configObserver)
    }


    /**
     * 拉取作者说评论，结果写入对应章节的AuthorWordsSrc后通知刷新
     */
    internal fun requestAuthorComment(cbid: String, ccid: Long, index: Int) {
        // On failure the chapter's comment becomes null, on success the model; in both cases the
        // ccid is posted to currentChapter, whose observer re-inserts post lines through
        // onAuthorWordsUpdated.
        ReaderModule.ugcService?.loadParaComments(cbid, ccid, index, 1, 5, 0L,
                object : ParaCommentListListener {
                    override fun onFailed(msg: String) {
                        Logger.d(logTag,
                                "requestAuthorComment onFailed, cbid is $cbid, ccid is $ccid, msg is $msg", true)
                        authorWordsSrcManager.getAuthorWordsSrc(ccid)?.comment = null
                        readerViewModel.currentChapter.postValue(ccid)
                    }

                    override fun onSuccess(model: ParaCommentListModel?) {
                        Logger.d(logTag,
                                "requestAuthorComment onSuccess, cbid is $cbid, ccid is $ccid, total is ${model?.total}, list size is ${model?.commentList?.size}",
                                true)
                        authorWordsSrcManager.getAuthorWordsSrc(ccid)?.comment = model
                        readerViewModel.currentChapter.postValue(ccid)
                    }
                })
    }


    /**
     * Observes sign-in results: readTime becomes the read duration, with null counted as 0, and a
     * non-empty qurl is stored as the reward center url.
     */
    private fun requestSignInfo(from: String) {
        Logger.d(logTag, "requestSignInfo from $from")
        ReaderModule.miscService?.observeSignInResult(this) {
            readerViewModel.readDuration.postValue((it.readTime ?: 0).toLong())
            val qurl = it.qurl
            if (qurl != null && qurl.isNotEmpty()) {
                ReaderConfig.setRewardCenterUrl(qurl)
            }
        }
    }


    /**
     * Handlers here take the activity as a parameter instead of capturing it, and reach its
     * private members directly.
     */
    companion object {
        /**
         * 30 * 1000 = 30000 ms, the same span exitReader uses to finish without asking about the
         * bookshelf.
         */
        const val ADD_BOOKSHELF_ACTION_TIME = 30 * 1000

        /**
         * Dialog ids shared by createDialog, bindDialogStatistics and showFragmentDialog.
         */
        const val DIALOG_BOOK_ONLINE_ADD_BOOKSHELF = 300001

        const val DIALOG_BOOK_ONLINE_SYN_BOOK_PROGRESS = 300002

        /**
         * Bundle key for whether the settings panel was showing; written in onSaveInstanceState
         * and read by restoreReadMenu.
         */
        private val SAVED_BUNDLE_KEY_SHOW_SETTING =
                "saved_bundle_key_show_setting"


        /**
         * Bundle key for the saved reading position; SAVED_POSITION_KEY is the same string, so
         * save and restore agree.
         */
        private val CHANNEL_TAG = "saved_bundle_key_position"


        /**
         * Fills the menu's statistics data. Without a loaded book the id becomes the string
         * "null", as Kotlin's toString on a null value gives.
         */
        private fun applyReadMenuStats(activity: ReaderActivity, dataSet: DataSet) {
            val x5 = StatisticsUtils.buildBidJson(activity.readerViewModel.bookInfo.value?.id.toString())
            dataSet.setData("x5", x5)
            dataSet.setData("x2", "0")
            dataSet.setData("pdid", "new_read_page_menu")
        }


        /**
         * 保存当前段落评论列表
         * @param comment com.xx.reader.api.bean.role.ParaCommentBean
         */
        private fun onParaCommentChanged(activity: ReaderActivity, comment: ParaCommentBean) {
            // Stores the chapter's paragraph comments first, then reloads that chapter so its
            // para-end marks are laid out again with the new data.
            activity.paraEndSignatureManager.saveParaComments(comment.cbid?.toString(), comment.ccid, comment.paraList)
            activity.bookReader?.readController?.reloadChapterContent(comment.ccid)
        }


        /**
         * 更新插入评论到正文中需要的内容
         * @param comment com.xx.reader.api.bean.role.InteractiveCommentBean
         */
        private fun onInteractiveCommentChanged(activity: ReaderActivity, comment: InteractiveCommentBean) {
            // The comment is stored even with no page, but lines of type 1010 are inserted into
            // the current page's chapter, not the comment's.
            activity.chapterFormatInterceptor?.setInteractiveCommentBean(comment)
            activity.bookReader?.let {
                val info = it.viewController?.currentPageInfo?: return
                activity.chapterFormatInterceptor?.insertPostLines(info.chapterId, 1010)
            }
        }


        /**
         * Refreshes the media list for that chapter, throttled per chapter in refreshMediaList;
         * ignored until the book id is known.
         */
        private fun onCcidChanged(activity: ReaderActivity, ccid: Long) {
            val cbid = activity.readerViewModel.bookInfo.value?.id?.toString() ?: return
            activity.refreshMediaList(cbid, ccid)
        }


        private fun onPageConfigChanged(activity: ReaderActivity, pageConfig: PageConfig) {
            activity.applyPageConfig(pageConfig)
        }


        /**
         * Engine report of its first load; the value lands in isFirstLoad, which also gates
         * volume-key paging.
         */
        private fun onFirstLoadChanged(activity: ReaderActivity, firstLoad: Boolean) {
            Logger.i(activity.logTag, "OnDataActionCallback firstLoad invoked. $firstLoad", true)
            activity.isFirstLoad = firstLoad
        }


        /**
         * A null theme is ignored.
         */
        private fun onThemeChanged(activity: ReaderActivity, theme: ReaderTheme?) {
            var changeTheme = theme ?: return
            activity.changeTheme(changeTheme)
        }


        /**
         * Jumps to the anchor, or to the start when no anchor is given, even if the rest is
         * missing. The underline then also needs an end at or after the start and a paragraphIndex
         * of 0 or less; an end before the start, or index 2, only jumps. The underline appears
         * 1000 ms later.
         */
        private fun onParagraphHighlight(activity: ReaderActivity, highlight: ParagraphHighlight) {
            val bookInfo = activity.viewModel.bookInfo.value
            val bookId = bookInfo?.id ?: return
            val startPosition = highlight.startPosition ?: return
            val targetPosition = highlight.anchorPosition ?: startPosition

            activity.bookReader?.progressController?.goToPosition(targetPosition)

            val endPosition = highlight.endPosition ?: return
            if (endPosition < startPosition) return
            if (highlight.paragraphIndex > 0) return

            activity.rootLayout?.postDelayed({
                showParaHighlight(activity, bookId, startPosition, endPosition)
            }, 1000)
        }


        /**
         * Turns TTS auto play off while the underline shows, and clears both 2000 ms later through
         * clearParaHighlight.
         */
        private fun showParaHighlight(
            activity: ReaderActivity,
            bookId: Long,
            startPosition: QTextPosition,
            endPosition: QTextPosition
        ) {
            ReaderModule.ttsService?.setAutoPlay(false)
            activity.bookReader?.floatingController?.addUnderline(
                bookId.toString(), startPosition, endPosition
            )
            activity.rootLayout?.postDelayed({
                clearParaHighlight(activity)
            }, 2000)
        }


        /**
         * Removes the floating underlines and turns TTS auto play back on.
         */
        private fun clearParaHighlight(activity: ReaderActivity) {
            activity.bookReader?.floatingController?.clearUnderlines()
            ReaderModule.ttsService?.setAutoPlay(true)
        }


        /**
         * Only action 1 exits; null and other values are ignored.
         */
        private fun onExitAction(activity: ReaderActivity, exitAction: Int?) {
            if (exitAction == 1) {
                activity.exitReader()
            }
        }


        /**
         * A null count shows 0.
         */
        private fun onBookCommentCountChanged(activity: ReaderActivity, postCount: Int?) {
            activity.readPageMenu?.setBookCommentCount(postCount ?: 0)
        }


        /**
         * The event object is ignored; any signal detaches the reader menu.
         */
        private fun refreshOnEvent(activity: ReaderActivity, eventObj: Any?) {
            activity.removeFloatingLayout()
        }


        /**
         * True pauses auto reading. False resumes it when the first listed page has pageInfoExKind
         * 3, and otherwise closes the auto-read UI. Both menuVisible and ttsPlaying changes feed
         * this.
         */
        private fun handleAutoReadState(activity: ReaderActivity, isChangeAutoRead: Boolean) {
            if (isChangeAutoRead) {
                activity.autoReadHelper.pauseAutoRead()
                return
            }
            val pageInfo = activity.bookReader?.viewController?.pageInfoList?.firstOrNull()
            if (pageInfo != null && pageInfo.pageInfoExKind == 3) {
                activity.autoReadHelper.resumeAutoRead()
            } else {
                activity.autoReadHelper.closeAutoReadUI()
            }
        }

        private val SAVED_BUNDLE_KEY_POSITION = "position"


        /**
         * Needs the reader and a current page, else the info is dropped; it is stored on the
         * interceptor, and lines of types 1005 and 10010 are inserted into the current chapter.
         */
        private fun onChapterOverInfoChanged(activity: ReaderActivity, value: ChapterOverInfo) {
            val bookReader = activity.bookReader ?: return
            val currentChapterInfo =
                bookReader.viewController?.currentPageInfo ?: return
            Logger.i(activity.logTag, "observeChapterOverInfo,chapterOverInfo:$value")
            activity.chapterFormatInterceptor?.setChapterOverInfo(value)
            activity.chapterFormatInterceptor?.insertPostLines(
                currentChapterInfo.chapterId,
                1005, 10010)
        }


        /**
         * Opens the book once the view model reports it loaded. Failure or a missing BookInfo
         * finishes the activity. Order matters: chapter infos go into chapterManager before the
         * saved progress is turned into a position, and readEventListener is set before
         * openBookAtPosition so the opened callback can call onReadStart.
         */
        private fun onBookInfoLoaded(activity: ReaderActivity, isSuccess: Boolean?) {
            if (isSuccess != true) {
                Logger.e(activity.logTag, "open book failed.", true)
                activity.finish()
                return
            }
            val bookInfo = activity.viewModel.bookInfo.value
            if (bookInfo == null) {
                Logger.e(activity.logTag, "open book failed. bookInfo == null", true)
                activity.finish()
                return
            }
            activity.chapterFormatInterceptor?.setBookInfo(bookInfo)
            activity.viewModel.fetchChapterOverInfo()
            activity.viewModel.fetchBookClubPostCount("${bookInfo.id}")
            activity.viewModel.fetchBookRoleInfo(bookInfo.id)

            activity.preloadAuthorIconDrawable()
            activity.readLineInfoSettingProvider.applyContext(bookInfo, activity.weakHandler, activity.bookReader?.let {
                WeakReference(it)
            })
            activity.chapterManager.bookInfo = bookInfo
            activity.chapterManager.chapterInfos = activity.viewModel.chapterInfoList
            val ywReadBookInfo = YWReadBookInfo()
            ywReadBookInfo.setOnlineBook(true)
            // bookInfo.id!! throws when the loaded book has no id.
            ywReadBookInfo.setBookId(bookInfo.id!!.toString())
            ywReadBookInfo.setBookName(bookInfo.title)
            ywReadBookInfo.setBookReadType(2)
            // The conversion looks chapters up through chapterManager, so it must follow the
            // chapterInfos assignment above.
            val readPosition = activity.convertProgressToPosition(activity.viewModel.readProgress)
            activity.viewModel.loadChapterEndRecommend()
            activity.readEventListener = ReadTimingCollector(activity, bookInfo.id!!)
            activity.paraEndClickListener.setReadEventListener(activity.readEventListener)
            activity.bookMarkLineManager.setReadEventListener(activity.readEventListener)
            activity.openBookAtPosition(ywReadBookInfo, readPosition)
        }


        /**
         * Role info is stored even before a page exists; type 1005 lines are inserted only when
         * there is a current page.
         */
        private fun onBookRoleInfoChanged(activity: ReaderActivity, bookRoleInfo: BookRolesInfo) {
            Logger.i(activity.logTag, "observebookRoleInfo,bookRoleInfo:$bookRoleInfo")
            activity.chapterFormatInterceptor?.setBookRolesInfo(bookRoleInfo)
            val bookReader = activity.bookReader ?: return
            val currentChapterId = bookReader.viewController?.currentPageInfo?.chapterId ?: return
            activity.chapterFormatInterceptor?.insertPostLines(
                currentChapterId, 1005)
        }


        /**
         * The info is only stored, and only when a current page exists; nothing is inserted here.
         */
        private fun onChapterEndRecommendChanged(activity: ReaderActivity, info: ChapterEndRecommendInfo) {
            val bookReader = activity.bookReader ?: return
            bookReader.viewController?.currentPageInfo ?: return
            Logger.i(activity.logTag, "observeChapterEndRecommendInfo,Info:$info")
            activity.chapterFormatInterceptor?.setChapterEndRecommendInfo(info)
        }


        /**
         * Code 0 hides the bar and toasts score and experience from RewardReceiveResult, where a
         * null field prints as "null"; any other code toasts the server message.
         */
        private fun showRewardResult(topBarView: ReadAwardTopBarView, activity: ReaderActivity, result: NetResult<*>) {
            if (result.code == 0) {
                topBarView.hide()
                ReaderToast.makeTextWithMessage(activity, "恭喜获得${(result.data as RewardReceiveResult?)?.score}积分+${(result.data as RewardReceiveResult?)?.experience}经验值", Toast.LENGTH_SHORT).show()
            } else {
                ReaderToast.makeTextWithMessage(activity, result.msg, Toast.LENGTH_SHORT).show()
            }

        }


        /**
         * Needs at least one visible page; lines of type 1009 go into the chapter named by the
         * info's ccid, and a null ccid drops it.
         */
        private fun onChapterRoleAudioChanged(activity: ReaderActivity, info: ChapterRoleAudioInfo) {
            val bookReader = activity.bookReader ?: return
            val goldenSentenceList =
                bookReader.viewController?.visiblePages ?: return
            if (goldenSentenceList.isEmpty()) {
                return
            }
            Logger.i(activity.logTag, "observeChapterGoldenSentenceInfo,chapterRoleAudioInfo:$info")
            val ccid = info.ccid ?: return
            activity.chapterFormatInterceptor?.insertPostLines(ccid.toLong(), 1009)
        }


        /**
         * Moves the engine to the posted position, as restoreCloudProgress requests.
         */
        private fun onReadPositionChanged(activity: ReaderActivity, position: QTextPosition) {
            val bookReader = activity.bookReader ?: return
            val progressController = bookReader.progressController
            progressController?.goToPosition(position)
        }

        private lateinit var CLASS_TAG: String

        private val SAVED_POSITION_KEY = CHANNEL_TAG

    }


    /**
     * Same ReaderViewModel instance as readerViewModel, obtained through the same provider.
     */
    internal val viewModel: ReaderViewModel by lazy {
        ViewModelProvider(this).get(ReaderViewModel::class.java)
    }


    /**
     * Set false by onFlipStart and true by onFlipCancel.
     */
    private var isAnimEnded = false


    //页面是否在动画中。
    private var isAnimRunning = false


    /**
     * Saves progress through the read progress service. Skipped while TTS plays this same book,
     * and in browse mode. The end-page anchor is stored as a plain offset with an empty anchor; in
     * auto reading or flip mode 6 the offset is the start of the chapter's second-to-last page,
     * e.g. with 5 pages the one at index 3.
     */
    private fun saveLastReadPosition() {
        val bookInfo = viewModel.bookInfo.value
        val ttsService = ReaderModule.ttsService
        if (ttsService?.getBookInfo() != null && ttsService.getBookInfo()?.id == bookInfo?.id &&
            ttsService.getPlayState() == TtsPlayState.PLAYING) {
            return
        }

        if (startParams?.browseMode == true) {
            return
        }

        val readController = bookReader?.progressController ?: return
        val qTextPosition = readController.currentPosition ?: return
        val chapterInfo = viewModel.chapterManager?.getChapterInfoById(qTextPosition.chapterId) ?: return

        Logger.i(logTag, "saveLastReadPosition -> ${chapterInfo.title} - $qTextPosition")
        var chapterOffset = qTextPosition.chapterOffset.toInt()
        var specialAnchor: String? = qTextPosition.specialAnchor

        if (TextUtils.equals(specialAnchor, "BookEndPageLayer")) {
            val isAuto = autoReadHelper.isAutoReadActive()
            val readerSetting = bookReader?.readerSetting
            val isBookEnd = readerSetting?.getEffectiveFlipMode() == 6

            val endOffset = if (isAuto || isBookEnd) {
                // the end page takes the start of the chapter's second-to-last page
                val pageInfos = bookReader?.viewController?.getPageInfoList(qTextPosition.chapterId)
                if (pageInfos != null && pageInfos.size >= 2) {
                    pageInfos[pageInfos.size - 2].absStart.toInt()
                } else {
                    qTextPosition.chapterOffset.toInt()
                }
            } else {
                qTextPosition.chapterOffset.toInt()
            }

            chapterOffset = endOffset
            specialAnchor = ""
        }

        ReaderModule.readProgressService?.saveReadProgress(
            bookInfo,
            chapterInfo,
            chapterOffset,
            specialAnchor,
            0
        )
    }


    /**
     * Any chapter list change reloads the chapter of the current position.
     */
    private fun observeChapterList() {
        viewModel.chapterList.observe(this) {
            ensureReloadChapter()
        }
    }


    /**
     * Posts whether the 161002 ad may show into highlightEnabled; false when the ad service is
     * absent.
     */
    private fun setHeadViewAdShows() {
        val bookAdConfigBean = viewModel.findAdConfig(161002, false)
        val isAdReady = ReaderModule.bookAdvService?.canShowAd(bookAdConfigBean) ?: false

        Logger.i(logTag, "[setHeadViewAdShows] isShowHeadAd = $isAdReady", true)
        viewModel.highlightEnabled.postValue(isAdReady)
    }


    /**
     * Reloads the current chapter; does nothing without a position.
     */
    private fun ensureReloadChapter() {
        val qTextPosition: QTextPosition? = bookReader?.progressController?.currentPosition
        qTextPosition?.let {
            bookReader?.readController?.reloadChapterContent(it.chapterId)
        }
    }


    /**
     * Needs a non-empty title. Each call builds a new bar over android.R.id.content, whose button
     * claims the reward for the config's typeList.
     */
    private fun showTopBarRewardView(bookAdConfigBean: BookAdConfigBean?) {
        if (TextUtils.isEmpty(bookAdConfigBean?.title)) {
            Logger.e(logTag, "[showTopBarRewardView] failed.", true)
            return
        }

        ReadAwardTopBarView(this).apply rewardTopBar@{
            updateContent(
                bookAdConfigBean?.title,
                bookAdConfigBean?.content,
                bookAdConfigBean?.resourceUrl
            )

            setButtonClickListener(View.OnClickListener {
                val typeList = bookAdConfigBean?.extInfo?.typeList

                receiveReward(this@rewardTopBar, typeList)

                EventTrackAgent.onClick(it)
            })

            show(this@ReaderActivity.findViewById<FrameLayout>(android.R.id.content))
            Logger.i(logTag, "[showTopBarRewardView] show.", true)
        }
    }


    /**
     * Scroll-mode bookmark check over the visible lines, keyed by the lines' pageOffset as
     * chapter. Within one chapter it picks the first mark from the first line's chapterEndLong up
     * to, not including, the last line's chapterEndOffset: e.g. 100 and 400 with marks at 50 and
     * 250 picks 250. Across two chapters it looks for a mark after the first line, then before the
     * last line in the next chapter. The tip view follows the result; the icon stays hidden.
     */
    private fun updateBookmarkIcon() {
        this.bookMarkIcon?.visibility = View.GONE
        val pageInfoB = bookReader?.viewController?.firstLineInfo
        val pageInfoA = bookReader?.viewController?.lastLineInfo

        // No body line first and no last line: there is nothing to match, so the mark and tip are
        // cleared.
        if (pageInfoB?.lineIndex != 1 && pageInfoB?.lineIndex != 2 && pageInfoA == null) {
            this.bookMark = null
            this.bookMarkTipView?.visibility = View.GONE
            return
        }

        if (pageInfoB?.pageOffset == pageInfoA?.pageOffset) {
            val currentEnd = pageInfoB?.chapterEndLong ?: 0L
            val nextEnd = pageInfoA?.chapterEndOffset ?: 0L
            val bookMarks = BookMarkListManager.marksByChapter[pageInfoB?.pageOffset]

            if (bookMarks.isNullOrEmpty()) {
                this.bookMark = null
                this.bookMarkTipView?.visibility = View.GONE
                this.bookMarkIcon?.visibility = View.GONE
                return
            }
            this.bookMark = null
            for (bookMark in bookMarks) {
                if (bookMark.position in currentEnd until nextEnd) {
                    this.bookMark = bookMark
                    break
                }
            }
            if (this.bookMark != null) {
                this.bookMarkTipView?.visibility = View.VISIBLE
            } else {
                this.bookMarkTipView?.visibility = View.GONE
            }
            return
        }

        val bookMarks = BookMarkListManager.marksByChapter[pageInfoB?.pageOffset]
        if (bookMarks.isNullOrEmpty()) {
            val nextBookMarks = BookMarkListManager.marksByChapter[pageInfoA?.pageOffset]
            if (nextBookMarks.isNullOrEmpty()) {
                this.bookMark = null
                this.bookMarkTipView?.visibility = View.GONE
                this.bookMarkIcon?.visibility = View.GONE
                return
            }
            this.bookMark = null
            val nextEnd = pageInfoA?.chapterEndOffset ?: 0L

            for (bookMark in nextBookMarks) {
                if (bookMark.position < nextEnd) {
                    this.bookMark = bookMark
                    break
                }
            }
            if (this.bookMark != null) {
                this.bookMarkTipView?.visibility = View.VISIBLE
            } else {
                this.bookMarkTipView?.visibility = View.GONE
            }
            return
        }

        this.bookMark = null
        val currentEnd = pageInfoB?.chapterEndLong ?: 0L
        for (bookMark in bookMarks) {
            if (bookMark.position > currentEnd) {
                this.bookMark = bookMark
                break
            }
        }

        if (this.bookMark != null) {
            this.bookMarkTipView?.visibility = View.VISIBLE
        } else {
            val nextBookMarks = BookMarkListManager.marksByChapter[pageInfoA?.pageOffset]
            if (nextBookMarks.isNullOrEmpty()) {
                this.bookMark = null
                this.bookMarkTipView?.visibility = View.GONE
                this.bookMarkIcon?.visibility = View.GONE
                return
            }
            this.bookMark = null
            val nextEnd = pageInfoA?.chapterEndOffset ?: 0L

            for (bookMark in nextBookMarks) {
                if (bookMark.position < nextEnd) {
                    this.bookMark = bookMark
                    break
                }
            }

            if (this.bookMark != null) {
                this.bookMarkTipView?.visibility = View.VISIBLE
            } else {
                this.bookMarkTipView?.visibility = View.GONE
            }
        }
    }


    /**
     * Reopens the panel with index 3 when the saved state says it was showing; a fresh start does
     * nothing.
     */
    private fun restoreReadMenu(savedInstanceState: Bundle?) {
        if (savedInstanceState == null) {
            return
        }
        val isMenuVisible = savedInstanceState.getBoolean(SAVED_BUNDLE_KEY_SHOW_SETTING)
        if (isMenuVisible) {
            getReadMenuView().showMenuPanel(3)
        }
    }


    /**
     * Binds page statistics for this activity; the data set is filled each time it is requested.
     */
    private fun bindStatisticsSet(bookId: Long?) {
        StatisticsBinder.bindActivityPage(this) { dataSet ->
            fillStatisticsSet(bookId, dataSet)
        }
    }


    /**
     * A null book id is written as the string "null".
     */
    private fun fillStatisticsSet(bookId: Long?, dataSet: DataSet?) {
        dataSet?.put("pdid", "new_read_page")
        dataSet?.put("x2", "0")

        val bookIdJson = StatisticsUtils.buildBidJson(bookId.toString())
        dataSet?.put("x5", bookIdJson)
    }


    /**
     * ttsPlaying goes into isFirstLoad through setPageSyncPaused, bubbleVisible into
     * keep-screen-on, and fontLoaded into the click regions.
     */
    private fun observeReadStates() {
        viewModel.ttsPlaying.observe(this) { isPlaying ->
            setPageSyncPaused(isPlaying)
        }

        viewModel.bubbleVisible.observe(this) { isVisible ->
            setKeepScreenOn(isVisible)
        }

        viewModel.fontLoaded.observe(this) { isLoaded ->
            applyClickRegionSetting(isLoaded)
        }
    }


    /**
     * Reports event_A127 for chapter-end lines on the new page. Only calls with a next page count,
     * and a page whose last line has type 1 is skipped. Every line of type 1000 gives its own
     * report, scanned from the bottom, with that line's pageOffset as chapter.
     */
    private fun reportChapterEndStat(currentPageInfo: ReadPageInfo<*>?, hasNextPage: Boolean) {
        val pageInfo = currentPageInfo ?: return

        val pageLines = pageInfo.lines
        if (pageLines.isNullOrEmpty()) {
            return
        }

        val lineCount = pageLines.size

        if (hasNextPage) {
            val lastLine = pageLines.last()
            if (lastLine.lineIndex == 1) {
                return
            }
            for (i in lineCount - 1 downTo 0) {
                val line = pageLines[i]
                if (line.lineIndex == 1000) {
                    val params = RDMStatMapUtil.getDefaultParams()

                    params["dt"] = "button"
                    params["pdid"] = "new_read_page"
                    params["did"] = ""
                    val bookIdBean = StatisticsUtils.buildChapterEndJson(
                        pageInfo.bookInfo.bookId,
                        line.pageOffset
                    )
                    params["x5"] = bookIdBean

                    RDM.stat("event_A127", params, Init.applicationContext)
                }
            }
        }
    }


    /**
     * Flip callbacks drive isAnimEnded and isAnimRunning, which the para-end tip controller reads,
     * and schedule or cancel the pending tip.
     */
    private fun createTurnPageListener(): ITurnPageEventListener {
        return object : ITurnPageEventListener {
            override fun onFlipStart() {
                Logger.i(logTag, "onAnimEnd invoked.", true)
                isAnimEnded = false
                isAnimRunning = false

                roleParaEndTipHelper?.checkAndScheduleTip()
            }

            override fun onFlipEnd() {
                Logger.i(logTag, "onAnimStart invoked.", true)
                isAnimRunning = true
                roleParaEndTipHelper?.cancelPendingTip()
            }

            override fun onFlipCancel() {
                Logger.i(logTag, "onFlipScrollStart invoked.", true)
                isAnimEnded = true
                roleParaEndTipHelper?.cancelPendingTip()
            }
        }
    }


    /**
     * Called when a turn lands on the book end page. It shows loading, refreshes the chapter list
     * and, if the list grew (e.g. 120 to 121), stores it in chapterManager. When the chapter after
     * the end page's chapter is a normal chapter, the 1006 lines are removed from the current
     * chapter and the next chapter, or the current one if its ccid is null, is reloaded.
     */
    private fun observeBookEndPage(bookEndLayer: BookEndPageLineInfo) {
        Logger.i(logTag, "hitBookEndPage invoked.", true)
        bookEndLayer.showLoading()
        viewModel.refreshChapterInfoList()
            .observe(this) { chapterInfos ->
                bookEndLayer.hideLoading()
                val oldList = viewModel.chapterList.value

                if (chapterInfos != null && chapterInfos.size > (oldList?.size ?: 0)) {
                    Logger.i(
                        logTag,
                        "hitBookEndPage invoked. new chapter list size = " + chapterInfos.size + " old chapter list size = " + oldList?.size,
                        true
                    )
                    val currentId = bookEndLayer.chapterId

                    val nextChapter = Utils.findNextChapter(chapterInfos, currentId)

                    chapterManager.chapterInfos = chapterInfos

                    if (nextChapter != null && nextChapter.type == ChapterInfo.Type.CHAPTER.value) {
                        Logger.i(logTag, "hitBookEndPage invoked. reLoadChapterContent.", true)
                        val removeLineType = ArrayList<LineTypeRemoveAction>().apply {
                            add(LineTypeRemoveAction(1006, 0))
                        }

                        bookReader?.readController?.removeLines(currentId, removeLineType)

                        val cdid = nextChapter.ccid ?: currentId

                        bookReader?.readController?.reloadChapterContent(cdid)
                    }
                }
            }
    }


    /**
     * Binds the auto-read tip view, then routes auto-read actions and menu visibility changes.
     */
    private fun initAutoReadTip() {
        autoReadHelper.attachView(findViewById<View>(R.id.xx_reader_autoReadTip) as AutoReadTipView)

        viewModel.autoReadAction.observe(this) { action ->
            onAutoReadAction(action)
        }

        viewModel.menuVisible.observe(this) { visible ->
            handleAutoReadState(this, visible)
        }
    }


    /**
     * OPEN starts only when the rule allows, and stops TTS first so both do not run at once; null
     * and other values do nothing.
     */
    private fun onAutoReadAction(action: AutoReadAction?) {
        when (action) {
            AutoReadAction.OPEN -> {
                if (autoReadRule.canAutoRead()) {
                    autoReadRule.stopTts()
                    autoReadHelper.startAutoReadUI()
                }
            }

            AutoReadAction.CLOSE -> {
                autoReadHelper.closeAutoReadUI()
            }

            AutoReadAction.PAUSE -> {
                autoReadHelper.pauseAutoRead()
            }

            AutoReadAction.RESUME -> {
                autoReadHelper.resumeAutoRead()
            }

            else -> {

            }
        }
    }


    /**
     * Joins this view model's sources into the shared config LiveData, each tagged with configTag
     * so onPageConfigChanged can tell this page's own changes apart. The flag set last lets that
     * handler act.
     */
    private fun registerConfigObservers() {
        val liveData = ReadPageConfigLiveData.getInstance()
        liveData.observeForever(configObserver)
        liveData.addPageConfigSource(viewModel.pageConfig, configTag)
        liveData.addReaderThemeSource(viewModel.theme, configTag)
        liveData.addKeepScreenOnSource(viewModel.bubbleVisible, configTag)
        liveData.addOneHandedModeSource(viewModel.fontLoaded, configTag)
        liveData.addTurnByVolBtnSource(viewModel.ttsPlaying, configTag)
        liveData.addBrightnessSource(viewModel.fontSize, configTag)
        isConfigObserverRegistered = true
    }


    /**
     * Posts the stored theme, and refreshes the settings panel and bar colors when that panel
     * exists.
     */
    private fun refreshSubmenuSetting() {
        viewModel.theme.postValue(ReaderConfig.readerTheme)
        val settingView = readPageMenu?.getMenuView(3)
        if (settingView is SubmenuSettingView) {
            settingView.updateThemeList()
            settingView.refreshThemeViews()
            applyStatusBarStyle()
        }
    }


    /**
     * Page config, refresh signals and theme changes from this activity's view model.
     */
    private fun observeReaderLiveData() {
        viewModel.pageConfig.observe(this) { config ->
            onPageConfigChanged(this, config)
        }

        viewModel.signal.observe(this) { signal ->
            refreshOnEvent(this, signal)
        }

        viewModel.theme.observe(this) { theme ->
            onThemeChanged(this, theme)
        }
    }



    /**
     * Holds its listener weakly and forwards size changes only while the listener is still
     * reachable; otherwise the call is dropped.
     */
    private class OnSizeChangedListenerRef(onSizeChangedListener: OnSizeChangedListener) :
        OnSizeChangedListener {
        private var listenerRef: WeakReference<OnSizeChangedListener> = WeakReference(onSizeChangedListener)

        override fun onSizeChanged(i: Int, i2: Int, i3: Int, i4: Int) {
            val sizeChangedListener = listenerRef.get()
            sizeChangedListener?.onSizeChanged(i, i2, i3, i4)
        }
    }


    private var isChangeAutoRead = false


    //页面是否在拖动中。
    private var isDragging = false


    private var hasResumedBefore = false


    /**
     * 是否显示阅读设置抽屉
     */
    private var isShowReaderSetting = false


    /**
     * keepScreenOn, or when readerConfig is absent the follow-system setting, selects
     * BRIGHTNESS_OVERRIDE_NONE so the system brightness applies; otherwise the stored brightness
     * is used.
     */
    private fun applyScreenBrightness() {
        val keepScreenOn =
            ReaderModule.readerConfig?.keepScreenOn ?: ReaderConfig.isFollowSysBrightness
        val brightness = if (keepScreenOn) {
            WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            ReaderConfig.brightness
        }
        val layoutParams = window?.attributes
        layoutParams?.screenBrightness = brightness
        window?.attributes = layoutParams
    }


    /**
     * Resolves the panel color while the menu shows, else the page background, from
     * ReadSettingHolder.theme; callers must update that holder first, as changeTheme does. Both
     * status and navigation bars take the color.
     */
    private fun applyStatusBarStyle() {
        val barColor = if (viewModel.menuVisible.value == true) {
            ReadResUtils.resolveColor(
                this@ReaderActivity,
                ReadSettingHolder.theme.styleRes,
                ReadSettingHolder.theme.id,
                R.attr.colorPanel
            )
        } else {
            ReadResUtils.resolveColor(
                this@ReaderActivity,
                ReadSettingHolder.theme.styleRes,
                ReadSettingHolder.theme.id,
                R.attr.colorBackground
            )
        }
        ImmersionBar.with(this@ReaderActivity)
            .hideBar(BarHide.FLAG_SHOW_BAR)
            .statusBarColorInt(barColor)
            .navigationBarColorInt(barColor)
            .init()
    }


    /**
     * Puts the engine view at index 0 of rootLayout with match-parent size, which throws if
     * rootLayout is null, then installs the size, scroll, header/footer, action and flip
     * listeners.
     */
    private fun attachReader(bookReader: YWBookReader?) {
        bookReader?.attachEngineView(rootLayout!!, 0, ViewGroup.LayoutParams(-1, -1))
        bookReader?.viewController?.setOnSizeChangedListener(
            OnSizeChangedListenerRef(createSizeChangedListener())
        )
        bookReader?.viewController?.setOnScrollListener(object : OnScrollListener {
            override fun onScrolled(view: View, dx: Int, dy: Int) {
                Logger.i(logTag, "onScrolled dx:$dx dy:$dy")
                // Any positive movement marks scrolling and cancels a pending para-end tip.
                if (dx > 0 || dy > 0) {
                    hasPendingMenu = true
                    roleParaEndTipHelper?.cancelPendingTip()
                }

                updateBookmarkIcon()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Logger.i(logTag, "onScrollStateChanged newState:$newState", true)
                if (this@ReaderActivity.recyclerView != recyclerView) {
                    this@ReaderActivity.recyclerView = recyclerView
                    endPageSnapHelper?.attachToRecyclerView(this@ReaderActivity.recyclerView)
                }

                // Posts the current position, and the chapter info only when the chapter differs
                // from the last posted position's.
                val position = this@ReaderActivity.bookReader?.progressController?.currentPosition
                if (position != null) {
                    val preTextPosition = viewModel.textPosition.value
                    if (preTextPosition?.chapterId != position.chapterId) {
                        val chapterInfo = chapterManager.getChapterInfoById(position.chapterId)
                        viewModel.chapterInfo.postValue(chapterInfo)
                    }
                    viewModel.textPosition.postValue(position)
                }

                // At rest it clears the scrolling flag, tells the end page whether the list can
                // still scroll down, and lets the tip be scheduled.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 当前已停止滑动
                    hasPendingMenu = false
                    if (!recyclerView.canScrollVertically(1)) {
                        Logger.i(logTag, "当前已滑动到底部")
                        notifyScrollToBottom(true)
                    } else {
                        Logger.i(logTag, "当前未滑动到底部")
                        notifyScrollToBottom(false)
                    }
                    roleParaEndTipHelper?.checkAndScheduleTip()
                } else {
                    // 当前正在滑动
                    hasPendingMenu = true
                }
            }
        })
        bookReader?.viewController?.setHeaderFooterFactory(object : IPageHeaderFooterFactory {
            override fun createHeaderFooter(context: Context, viewId: Int): IHeaderFooter {
                return HeaderView(context, this@ReaderActivity.bookReader)
            }

            // Sets header and footer sizes from the measured header height and supplies no header
            // view; bookReader!! requires the reader to be set.
            override fun createHeader(context: Context): IHeaderFooter? {
                bookReader!!.viewController.setHeaderFooterSize(headerHeight, footerHeight)
                return null
            }

            // Measures a HeaderView with unspecified size to record headerHeight before returning
            // it.
            override fun createFooter(context: Context): IHeaderFooter {
                val headerFooter = HeaderView(context, this@ReaderActivity.bookReader)
                headerFooter.getView().rootView.measure(0, 0)
                headerHeight = headerFooter.getView().rootView.measuredHeight
                return headerFooter
            }

            override fun createHeaderFooterByType(context: Context, type: Int): IHeaderFooter {
                val headerFooter = FooterView(context, this@ReaderActivity.bookReader)
                return headerFooter
            }
        })

        // Center taps toggle the menu; the two end callbacks toast the first or last page.
        bookReader?.viewController?.setViewActionCallback(
            object : BaseEngineView.OnViewActionCallback {
                override fun onActionStart() {
                    Logger.i(logTag, "onCenterClick invoked.", true)
                    toggleMenu()
                }

                override fun onActionEnd() {
                    Logger.i(logTag, "onHitBookStart invoked.", true)
                    ReaderToast.makeText(this@ReaderActivity, R.string.hit_book_first_page, 0)
                        .show()
                }

                override fun onActionCancel() {
                    Logger.i(logTag, "onHitBookEnd invoked.", true)
                    ReaderToast.makeText(this@ReaderActivity, R.string.hit_book_last_page, 0)
                        .show()
                }
            },
            { firstLoad ->
                onFirstLoadChanged(this, firstLoad)
            }
        )

        bookReader?.viewController?.setFlipViewChangedListener(object : OnFlipViewChangedListener {
            override fun onFlipChanged(flipViewType: Int, defaultFlipViewType: Int) {
                Logger.i(logTag, "afterFlipViewCreate  invoked.", true)
            }

            // Only a switch into or out of type 6 reapplies the font and sets right-to-left
            // scrolling to whether flip mode 6 is now in effect.
            override fun onFlipSettled(oldFlipViewType: Int, newFlipViewType: Int) {
                Logger.i(logTag, "beforeFlipViewCreate  invoked.", true)
                // 切入或切出翻页类型 6 时，刷新样式并同步从右向左滚动设置
                if (oldFlipViewType == 6 || newFlipViewType == 6) {
                    this@ReaderActivity.bookReader?.styleController?.applyFont()
                    readConfigAdapter.pageSetting.isRightToLeftScroll =
                        this@ReaderActivity.bookReader?.readerSetting?.getEffectiveFlipMode() == 6
                }
            }
        })
    }


    /**
     * Routes paragraph highlight requests to onParagraphHighlight.
     */
    private fun observeParagraphHighlight() {
        viewModel.paragraphHighlight.observe(this) { highlight ->
            onParagraphHighlight(this@ReaderActivity, highlight)
        }
    }


    /**
     * Adds or clears FLAG_KEEP_SCREEN_ON on the window.
     */
    private fun setKeepScreenOn(fullScreen: Boolean) {
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }


    /**
     * Also hands the view model the reader's progress controller as it is now, so initBookReader
     * must run first.
     */
    private fun initViewModelObservers() {
        viewModel.postCount.observe(this) { count ->
            onBookCommentCountChanged(this@ReaderActivity, count)
        }
        viewModel.exitEvent.observe(this) { action ->
            onExitAction(this@ReaderActivity, action)
        }
        viewModel.progressController = bookReader?.progressController
        viewModel.textChapterManager = chapterManager
    }


    /**
     * Updates a chapter's media lines. Empty to non-empty, a size change or unequal lists reload
     * the whole reader; empty to empty does nothing. Equal lists keep the old objects, copy each
     * new item into them by index, e.g. 3 and 3 equal items, and then broadcast a refresh for the
     * line.
     */
    @UiThread
    internal fun updateMediaList(
        mediaLineId: String,
        pId: Long,
        oldList: List<MediaTextBaseBean>,
        newList: List<MediaTextBaseBean>
    ) {
        if (oldList.isEmpty()) {
            if (newList.isNotEmpty()) {
                Logger.d("media$pId", "reader activity updateMedia, reload, new data", true)
                bookReader?.readController?.reload()
            }
            // 之前没有媒体内容且新请求还是没有媒体内容，忽略
            return
        }

        if (oldList.size != newList.size) {
            Logger.d(
                "media$pId", "reader activity updateMedia, reload, oldList size is ${oldList.size}, " +
                        "newList size is ${newList.size}", true
            )
            // 之前有媒体内容且新请求后媒体内容数量变了
            bookReader?.readController?.reload()
            return
        }

        if (newList != oldList) {
            Logger.d("media$pId", "reader activity updateMedia, need reload", true)
            // 之前有媒体内容且新请求后媒体内容与旧的不相等
            bookReader?.readController?.reload()
            return
        }

        // 旧列表与新列表一致
        Logger.d("media$pId", "reader activity updateMedia, update data", true)
        newList.forEachIndexed { index, newMedia ->
            // 赋予新值
            oldList[index].clone(newMedia)
        }
        sendRefreshMediaBroadcast(mediaLineId, pId)
    }


    /**
     * The tip may show only when the settings drawer is shut, nothing drags, animates or scrolls,
     * no pointer is on the root layout and the read menu is hidden.
     */
    private fun initRoleParaEndTipHelper() {
        val helper = RoleParaEndTipHelper(this, rootLayout, paraEndSignatureManager)
        helper.setBookReader(bookReader)
        helper.setConfigAdapter(readConfigAdapter)
        helper.setTipController(object : RoleParaEndTipHelper.IParaEndTipController {
            override fun canShow(): Boolean {
                Logger.i(
                    "RoleParaEndHelper",
                    "canShowParaEndSignatureTip isDragging:$isDragging isAnimating:$isAnimRunning isScrolling:$hasPendingMenu"
                )
                // 拖动、动画、滑动中，手指在屏幕上或菜单展示时都不展示
                if (!isShowReaderSetting && !isDragging && !isAnimRunning && !hasPendingMenu) {
                    val layout = rootLayout
                    if (layout != null && !layout.pointerInScreen && !getReadMenuView().showing) {
                        return true
                    }
                }
                return false
            }
        })
        helper.observeTipState()
        roleParaEndTipHelper = helper
    }


    /**
     * Wires the shared managers before build, because the builder takes them as they are then.
     * After build the reader is registered with ReaderModule and given to the interceptor and view
     * model, and its view is attached last.
     */
    private fun initBookReader() {
        gestureInterceptors.add(paraEndClickListener)
        this.chapterManager.authorWordsSrcManager = authorWordsSrcManager
        this.chapterManager.bufferLoadListener = this
        paraEndSignatureManager.authorWordsSrcManager = authorWordsSrcManager
        this.chapterManager.readConfigAdapter = readConfigAdapter
        chapterFormatInterceptor =
            ChapterFormatInterceptor(
                this,
                authorWordsSrcManager,
                readConfigAdapter,
                chapterManager,
            )
        turnPageConfiguration.listener = createTurnPageListener()
        this.bookReader = YWBookReader
            .Builder(applicationContext)
            .setChapterManager(this.chapterManager)
            .setPageChangeListener(pageChangeListener)
            .setPageFormatInterceptor(chapterFormatInterceptor!!)
            .setOnlineFileProvider(OnlineFileProvider)
            .setReadLineInfoProvider(readLineInfoSettingProvider)
            .setSelectionContext(paraSelectionContext)
            .setParaEndSignatureManager(paraEndSignatureManager)
            .setLineClickInterceptors(gestureInterceptors)
            .setLog(LogImpl())
            .setReaderConfig(readConfigAdapter)
            .setTurnPageConfiguration(turnPageConfiguration)
            .setClickRegionTypeDecider(clickRegionTypeDecider)
            .setBookMarkLineManager(bookMarkLineManager)
            .setSpecialPageExListener(SpecialPageExListener())
            .setPageBuilder(SpecialPageBuilder())
            .setPageGenerationEventListener(normalPageGenerationEventListener)
            .setContentPagePrepareListener(ReadPagePrepareListener(this))
            .build()
        ReaderModule.setBookReader(this.bookReader)
        this.chapterFormatInterceptor?.setBookReader(bookReader)
        viewModel.chapterManager = this.chapterManager
        this.viewModel.bookReader = bookReader
        attachReader(bookReader)
    }


    private val authorWordsManager by lazy {
        AuthorWordsSrcManagerProvider()
    }


    /**
     * Bookmark the menu removes; set when an add succeeds and cleared on removal.
     */
    var mBookMark: BookMarkModel? = null


    /**
     * Each page count value shows a new push dialog.
     */
    private fun observePushDialog() {
        viewModel.pageCount.observe(this) {
            val pushDialog = PushDialog.newInstance(
                1,
                it.toString()
            )
            pushDialog.show(supportFragmentManager, "PushDialog")
        }
    }


    /**
     * Shows an init toast on each creation, and toasts every message the view model posts.
     */
    private fun observeInitStatus() {
        viewModel.toastMessage.observe(this) {
            ReaderToast.makeTextWithMessage(this, it, Toast.LENGTH_SHORT).show()
        }
        ReaderToast.makeTextWithMessage(this, "阅读页初始化", Toast.LENGTH_SHORT).show()
    }


    /**
     * Signal 0 creates or reschedules the poll task for 60000 ms; signal 1 cancels it. Other
     * values do nothing.
     */
    private fun observeViewModelData() {
        viewModel.adPollSignal.observe(this) { count ->
            when (count) {
                1 -> {
                    pendingRunnable?.let {
                        handler.removeCallbacks(it)
                        pendingRunnable = null
                    }
                }
                0 -> {
                    if (pendingRunnable == null) {
                        pendingRunnable = Runnable {
                            refreshAdConfig()
                        }
                    } else {
                        handler.removeCallbacks(pendingRunnable!!)
                    }
                    Logger.i(logTag, "启动30秒定时任务广告配置刷新请求消息 $pendingRunnable", true)
                    handler.postDelayed(pendingRunnable!!, 60000)
                }
            }
        }

        // The first config found creates the dialog, which later values reuse; it is shown only
        // when not already showing.
        viewModel.dynamicAdConfigs.observe(this) { adConfigs ->
            if (viewModel.checkShowReadAd(161004, true)) {
                Logger.d(
                    logTag,
                    "observeReadPageAd 需要展示广告",
                    true
                )
                val config =
                    viewModel.findAdConfig(161004, true)
                if (readPageAdDialog == null) {
                    readPageAdDialog = XXReadPageAdDialog(this, config, 1)
                }
                if (readPageAdDialog?.isShowing == false) {
                    readPageAdDialog?.show()
                }
            }
        }
        // Handles positions 161002 and 161005, then passes the 161006 config, or null, to
        // showTopBarRewardView, which drops a missing title.
        viewModel.adConfigs.observe(this) { adConfigs ->
            adConfigs?.forEach { bean ->
                when (bean?.positionId ?: -1) {
                    161002 -> {
                        Logger.i(
                            logTag,
                            "observeChapterEndAdvBean , Info:${bean?.title}",
                            true
                        )
                        this@ReaderActivity.setHeadViewAdShows()
                    }

                    // Applies only with a current page; the whole reader reloads to lay out the
                    // new config.
                    161005 -> {
                        if (bookReader?.viewController?.currentPage != null) {
                            Logger.i(
                                logTag,
                                "observeChapterEndAdvBean , Info:${bean?.title}"
                            )
                            chapterFormatInterceptor?.setBookAdConfig(bean)
                            bookReader?.readController?.reload()
                        }
                    }
                }
            }
            val bottomAdvBean =
                adConfigs?.firstOrNull { it?.positionId == 161006 }
            showTopBarRewardView(bottomAdvBean)
        }
        // A role points event reopens the book.
        LiveDataBus.getInstance().with("livedata_role_points_collection")
            .observe(this) {
                viewModel.reopenBook()
            }
    }


    /**
     * Asks for positions 161002 and 161006 and reposts the same task 60000 ms later.
     */
    private fun refreshAdConfig() {
        Logger.i(logTag, "收到广告配置刷新请求消息", true)
        viewModel.fetchAdConfig(
            intArrayOf(
                161002,
                161006
            )
        )
        // 再次发送延迟消息，持续轮询刷新
        handler.postDelayed(pendingRunnable!!, 60000)
    }


    /**
     * 埋点上报：为弹窗按钮绑定点击统计
     */
    private fun bindDialogStatistics(dialogType: Int, dialog: AlertDialog) {
        // Binds button statistics for the two dialogs; other ids bind nothing.
        val bookId = viewModel.startParams?.bookId ?: ""
        val bidJson = StatisticsUtils.buildBidJson(bookId.toString())
        when (dialogType) {
            300001 -> {
                //加入书架弹窗
                StatisticsBinder.bindStatistical(
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                    AppStaticButtonStat("add_bookshelf", bidJson)
                )
                StatisticsBinder.bindStatistical(
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                    AppStaticButtonStat("return", bidJson)
                )
            }
            300002 -> {
                StatisticsBinder.bindStatistical(
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE),
                    AppStaticButtonStat("cogradient_yes", bidJson)
                )
                StatisticsBinder.bindStatistical(
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE),
                    AppStaticButtonStat("cogradient_no", bidJson)
                )
            }
        }
    }


    /**
     * 判断可见页面是否需要刷新
     * 仅当可见页面中有购买页（[ChapterAuthResult]）时才考虑刷新
     */
    private fun isVisiblePageNeedRefresh(): Boolean {
        // Only the first page carrying a ChapterAuthResult decides. If the balance covers disPrice
        // the page reloads only once the chapter is purchased; otherwise it always reloads. E.g.
        // balance 50, price 30, unpurchased gives false; balance 10 gives true. A missing or
        // non-numeric price counts as 0.
        Logger.i(logTag, "isVisiblePageNeedRefresh invoked.", true)
        bookReader?.viewController?.pages?.forEach { readPageInfo ->
            val buyPageInfoEx = readPageInfo.pageInfoEx as? BuyPageInfoEx
            val resultInfo = buyPageInfoEx?.extra as? ChapterAuthResult
            if (resultInfo != null) {
                val chapterId = resultInfo.chapterId
                val isChapterPurchased =
                    viewModel.isChapterPurchased(chapterId?.toLongOrNull())
                var needReload = true
                if (resultInfo.balance >= (resultInfo.disPrice?.toIntOrNull() ?: 0)) {
                    needReload = isChapterPurchased
                }
                Logger.i(
                    logTag,
                    "resume Activity reload page chapterId = $chapterId needReload = $needReload"
                )
                return needReload
            }
        }
        return false
    }


    /**
     * Adds a bookmark for the top of the view. In scroll mode the first fully visible line must be
     * body text (type 1 or 2) and supplies the text, chapter and chapterEndLong position.
     * Otherwise a first line of type 1004 is refused, and the first page's first body line
     * supplies the text with the page's chapter and relStart. Success stores the mark in
     * BookMarkListManager and mBookMark.
     */
    private fun addBookMark() {
        if (ReaderConfig.flipMode.value == FlipMode.SLIDE_UPDOWN.value) {
            val bookController = viewModel.bookReader?.viewController
            val readLineInfo: ReadLineInfo? =
                bookController?.firstCompletelyVisibleLine()
            val readPageInfo: ReadPageInfo<*>? = viewModel.bookReader?.viewController?.pages?.getOrNull(0)
            if ((readLineInfo?.lineIndex == 1) || (readLineInfo?.lineIndex == 2)) {
                val lines = readPageInfo?.getLines()
                if (lines.isNullOrEmpty()) {
                    ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                var summary: String? = null
                // 首页含正文行时，取当前行文字作为书签内容
                val findLine = lines.firstOrNull { line ->
                    line.lineIndex == 1 || line.lineIndex == 2
                }
                if (findLine != null) {
                    summary = readLineInfo?.text
                }
                if (summary == null) {
                    ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                val bookMark = AddBookMarkRequestParam()
                val cbid: Long =
                    (viewModel.bookInfo.value as? BookInfo)?.id ?: 0L
                bookMark.cbid = cbid
                bookMark.ccid = readLineInfo?.pageOffset ?: 0
                bookMark.position = readLineInfo?.chapterEndLong ?: 0
                bookMark.content = summary
                bookMark.chapterName = chapterManager.getChapterName(readLineInfo?.pageOffset ?: 0)
                val chapterItem = chapterManager.getChapterItem(readLineInfo?.pageOffset ?: 0)
                bookMark.chapterSeq = chapterItem?.chapterIndex ?: 0

                ReaderModule.contentService?.addBookMark(
                    bookMark,
                    object : CommonCallback<AddBookMarkResponse> {
                        override fun onSuccess(response: AddBookMarkResponse?) {
                            response?.bookmark?.let {
                                BookMarkListManager.addMark(it)
                                this@ReaderActivity.mBookMark = it
                            }

                            runOnUiThread {
                                bookMarkIcon?.visibility = View.VISIBLE
                                // The first-time hint shows once; the saved flag stops it
                                // afterwards.
                                if (!Config.UserConfig.isSavedBookMark()) {
                                    ReaderToast.makeTextWithMessage(
                                        this@ReaderActivity,
                                        "已添加书签，请在目录中查看",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    Config.UserConfig.setSavedBookMark()
                                }
                            }
                        }

                        override fun onFailed(code: Int, msg: String) {
                            runOnUiThread {
                                ReaderToast.makeTextWithMessage(
                                    this@ReaderActivity,
                                    "添加失败，请稍后再试",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }

                    })
            } else {
                ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT).show()
            }
        } else {
            // 非上下滚动的流程
            val readPageInfos = viewModel.bookReader?.viewController?.pages
            if (readPageInfos.isNullOrEmpty()) {
                return
            }
            val firstPageFirstLine = readPageInfos[0].firstLine
            if (firstPageFirstLine?.lineIndex == 1004) {
                ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT).show()
            } else {
                var summary: String? = null
                // 取首页第一条正文行的文字
                val findLine = readPageInfos[0].lines.firstOrNull { line ->
                    line.lineIndex == 1 || line.lineIndex == 2
                }
                summary = findLine?.text
                if (summary == null) {
                    ReaderToast.makeTextWithMessage(this, "本页面不支持添加书签", Toast.LENGTH_SHORT)
                        .show()
                    return
                }
                val bookMark = AddBookMarkRequestParam()
                val cbid: Long =
                    (viewModel.bookInfo.value as? BookInfo)?.id ?: 0L
                bookMark.cbid = cbid
                bookMark.ccid = readPageInfos[0].chapterId
                bookMark.position = readPageInfos[0].relStart
                bookMark.content = summary
                bookMark.chapterName = chapterManager.getChapterName(readPageInfos[0].chapterId)
                val chapterItem = chapterManager.getChapterItem(readPageInfos[0].chapterId)
                bookMark.chapterSeq = chapterItem?.chapterIndex ?: 0

                ReaderModule.contentService?.addBookMark(
                    bookMark,
                    object : CommonCallback<AddBookMarkResponse> {
                        override fun onSuccess(response: AddBookMarkResponse?) {
                            response?.bookmark?.let {
                                BookMarkListManager.addMark(it)
                                this@ReaderActivity.mBookMark = it
                            }

                            runOnUiThread {
                                bookMarkTipView?.visibility = View.VISIBLE
                                if (!Config.UserConfig.isSavedBookMark()) {
                                    ReaderToast.makeTextWithMessage(
                                        this@ReaderActivity,
                                        "已添加书签，请在目录中查看",
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    Config.UserConfig.setSavedBookMark()
                                }
                            }
                        }

                        override fun onFailed(code: Int, msg: String) {
                            runOnUiThread {
                                ReaderToast.makeTextWithMessage(
                                    this@ReaderActivity,
                                    "添加失败，请稍后再试",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }

                    })
            }
        }
    }


    /**
     * 标记配置变更来自自身，用于拦截未自身触发的配置变化事件
     */
    private val configTag = "ReaderActivity_${hashCode()}"


    /**
     * Applies config changes from other pages. Nothing runs before registration, and changes
     * tagged with this page's configTag are skipped; each non-null field is applied on its own.
     */
    private fun onPageConfigChanged(configWrapper: ConfigWrapper) {
        Logger.i(logTag, "this:$configTag allReadPageConfigObserver observed:$isConfigObserverRegistered", true)
        if (!isConfigObserverRegistered) return
        if (configTag == configWrapper.sourceTag) {
            Logger.i(logTag, "this:$configTag allReadPageConfigObserver 自身触发的配置变动，不需要处理", true)
            return
        }
        Logger.i(logTag, "this:$configTag allReadPageConfigObserver 别的页面触发的配置变动，开始联动 configWrapper:$configWrapper", true)
        configWrapper.pageConfig?.let {
            applyPageConfig(it)
        }
        configWrapper.readerTheme?.let {
            changeTheme(it)
        }
        configWrapper.keepScreenOn?.let {
            setKeepScreenOn(it)
        }
        configWrapper.isOneHandedMode?.let {
            applyClickRegionSetting(it)
        }
        configWrapper.turnByVolBtn?.let {
            setPageSyncPaused(it)
        }
        configWrapper.brightness?.let {
            setScreenBrightness(it)
        }
    }


    /**
     * Null leaves the window brightness as it is.
     */
    private fun setScreenBrightness(brightness: Float?) {
        if (brightness == null) return
        window?.apply {
            val lp = attributes
            lp?.screenBrightness = brightness
            attributes = lp
        }
    }


    private fun onReloadRequested(key: Any?) {
        viewModel.fetchAdConfig(intArrayOf(161002))
    }


    /**
     * Called before super.onCreate so the theme is in place before views inflate; readerConfig's
     * theme wins over the stored one.
     */
    private fun applyStoredTheme() {
        val theme = ReaderModule.readerConfig?.readerTheme
            ?: ReaderConfig.readerTheme
        ReadSettingHolder.theme = theme
        setTheme(theme.styleRes)
    }


    /**
     * lastCcid reloads or reopens; adShown may reload the current chapter after an ad.
     */
    private fun observeViewModel() {
        viewModel.lastCcid.observe(this) {
            onChapterIdChanged(it)
        }
        viewModel.adShown.observe(this) {
            restoreReadPosition(it)
        }
    }


    /**
     * The holder is updated first because applyStatusBarStyle and the engine read it; then the
     * engine restyles, the activity theme and selection mode change, the view refreshes and the
     * bookmark views are repainted.
     */
    private fun changeTheme(newTheme: ReaderTheme) {
        Logger.d(logTag, "changeTheme readerTheme ${newTheme.id}")
        ReadSettingHolder.theme = newTheme
        // The open page takes the new theme: the style reads it again, the paints and the page views take it.
        bookReader?.let {
            it.readerStyle.resetTheme()
            it.drawStateManager.setTheme(it.readerStyle.getTheme())
            it.styleController.presenter?.applyTheme(it.readerStyle.getTheme())
        }
        applyStatusBarStyle()
        //改变系统主题色
        setTheme(newTheme.styleRes)

        paraSelectionContext.setThemeMode(newTheme.id)

        bookReader?.viewController?.refresh()
        bookMarkIcon?.background = LrBookMarkDrawable(this, newTheme.id)
        bookMarkTipView?.background = TbBookMarkDrawable(this, newTheme.id)
    }


    private fun refreshBookshelf() {
        YWRouter.getProvider(IBookshelfApi::class.java)?.refreshBookshelf()
    }


    /**
     * 0 reopens the whole book, null is ignored, and any other id reloads that chapter.
     */
    private fun onChapterIdChanged(chapterId: Long?) {
        if (chapterId == 0L) {
            viewModel.reopenBook()
        } else if (chapterId != null) {
            bookReader?.readController?.reloadChapterContent(chapterId)
        }
    }


    /**
     * True only when the type area minus the margins of the current flip mode is positive both
     * ways: e.g. width 1080 with 40 and 40 margins gives 1000. No reader setting gives false.
     */
    private fun hasValidPageSize(): Boolean {
        val readController = bookReader
        val readerSetting = readController?.readerSetting
        if (readerSetting != null) {
            val viewSize = readConfigAdapter.getTypeAreaSize()
            val margins = readConfigAdapter.getMargins(readerSetting.getFlipMode())
            val physicsRect = TypePageRect(margins.marginLeft, margins.marginTop, viewSize.width - margins.marginRight, viewSize.height - margins.marginBottom)
            Logger.d(logTag, "onSizeChanged typePageWidth = ${physicsRect.width} typePageHeight = ${physicsRect.height}", true)
            return physicsRect.width > 0 && physicsRect.height > 0
        }
        return false
    }


    /**
     * Local broadcast, sent only for a non-empty book id and a non-zero chapter id.
     */
    private fun sendRefreshMediaBroadcast(cbid: String, ccid: Long) {
        if (cbid.isNotEmpty() && ccid != 0L) {
            val intent = Intent()
            intent.action = "action_refresh_media_list"
            intent.putExtra("cbid", cbid)
            intent.putExtra("ccid", ccid)
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
        }
    }


    /**
     * After an ad shows, reloads the current chapter when a buy page on screen needs it.
     */
    private fun restoreReadPosition(isAdShow: Boolean?) {
        if (isAdShow == true && isVisiblePageNeedRefresh()) {
            bookReader?.progressController?.currentPosition?.let {
                bookReader?.readController?.reloadChapterContent(it.chapterId)
            }
        }
    }


    /**
     * Without progress the position is the first chapter. With progress, a ccid below 1 falls back
     * to the chapter whose seq matches chapterSeq; if none matches, the first chapter at offset 0
     * is used. E.g. ccid 0 and chapterSeq 5 picks the chapter with seq 5 at the saved offset. With
     * no chapters the first ccid is 0.
     */
    private fun convertProgressToPosition(progress: ReadProgressInfo?): QTextPosition {
        val position = QTextPosition()
        val firstChapterCcid =
            chapterManager.getChapterInfoList().firstOrNull()?.ccid ?: 0L
        if (progress != null) {
            position.setSpecialAnchor(progress.anchor)
            // a start at a chapter gives its seq (StartParams.chapterSeq) and no ccid
            val ccid = progress.ccid?.takeIf { it >= 1 }
                ?: chapterManager.getChapterInfoList().firstOrNull { it.seq == progress.chapterSeq }?.ccid
            val offset = progress.offset ?: 0L
            Logger.i(logTag, "convertProgressInfo2QTextPosition progress = $progress.", true)
            if (ccid == null || ccid < 1) {
                // 进度章节无效时从第一章开头开始
                position.setRelativeOffset(firstChapterCcid, 0L)
            } else {
                position.setRelativeOffset(ccid, offset)
            }
        } else {
            Logger.i(logTag, "convertProgressInfo2QTextPosition no progress.", true)
            position.setChapterId(firstChapterCcid)
        }
        return position
    }


    /**
     * 通知scrollView是否滑动到底部
     */
    private fun notifyScrollToBottom(isBottom: Boolean) {
        // Lets the book end line on the last current page stop intercepting touches when the list
        // is at the bottom.
        val lastPageInfo =
            bookReader?.viewController?.currentPageInfos()?.lastOrNull() as ReadPageInfo?
        val page = lastPageInfo?.page
        if (page != null && page.lineCount > 0) {
            val line = page.getLineInfo(0)
            // 1006 为书末页的行类型
            if (line != null && line.lineType == 1006
                && line is BookEndPageLineInfo
            ) {
                Logger.i(logTag, "notifyScrollToBottom isBottom:" + isBottom)
                line.setDisallowIntercept(isBottom)
            }
        }
    }


    /**
     * loading changes pause TTS for this same book.
     */
    private fun observeAttachState() {
        viewModel.loading.observe(this) {
            onAttachStateChanged(it)
        }
    }


    /**
     * Cached book info changes pause TTS for this book while loading is true.
     */
    private fun observeBookInfo() {
        viewModel.cachedBookInfo.observe(this) { bookInfo ->
            onBookInfoChanged(bookInfo)
        }
    }


    /**
     * Auto-pay events with isAuto set turn on auto download; false is ignored.
     */
    private fun observeAutoBuyEvent() {
        LiveDataBus.getInstance().with("xx_auto_pay_event", AutoBuyInfo::class.java)
            .observe(this) { event ->
                onAutoBuyEvent(event)
            }
    }


    /**
     * Statistics for the add-to-bookshelf dialog.
     */
    private fun fillQuitReadingData(x5bid: String, dataSet: DataSet) {
        dataSet.put("pdid", "quit_reading_page")
        dataSet.put("x2", "1")
        dataSet.put("x5", x5bid)
    }


    private fun fillLastReadData(x5bid: String, dataSet: DataSet) {
        dataSet.put("pdid", "cogradient_lastread_page")
        dataSet.put("x2", "1")
        dataSet.put("x5", x5bid)
    }


    /**
     * Only a successful add toasts, shows the tip and finishes; failure toasts and stays. Nothing
     * is added without a book id, and the click is tracked either way.
     */
    private fun addBookToShelf(dialog: DialogInterface, which: Int) {
        val bookId = (viewModel.bookInfo.value as? BookInfo)?.id?.toLong()
        if (bookId != null) {
            YWRouter.getProvider(IBookshelfApi::class.java)?.addToBookshelf(bookId, object : IBookShelfListener {
                override fun onSuccess() {
                    ReaderToast.makeTextWithMessage(this@ReaderActivity, "已加入书架", Toast.LENGTH_SHORT).show()
                    viewModel.tipVisible.postValue(true)
                    finish()
                }

                override fun onFail() {
                    ReaderToast.makeTextWithMessage(this@ReaderActivity, "加入书架失败", Toast.LENGTH_SHORT).show()
                }
            })
        }
        EventTrackAgent.trackDialogButtonClick(dialog, which)
    }


    /**
     * 退出当前页面
     */
    private fun onExitConfirmed(dialog: DialogInterface, which: Int) {
        finish()
        EventTrackAgent.trackDialogButtonClick(dialog, which)
    }


    /**
     * createDialog uses this as the show listener, so statistics bind once the dialog's buttons
     * exist.
     */
    private fun onDialogDismissed(which: Int, dialog: AlertDialog, d: DialogInterface) {
        bindDialogStatistics(which, dialog)
    }



    private fun onAutoBuyEvent(event: AutoBuyInfo) {
        if (event.isAuto) {
            ReaderModule.contentService?.setAutoDownload(this@ReaderActivity, event.isAuto)
        }
    }


    /**
     * Pauses auto reading and opens the comment list. On dismiss, a count of 0 zeroes the stored
     * total and sets currentChapter at once, so post lines are redone; any other count refreshes
     * the bubbles. Auto reading then resumes.
     */
    private fun openParaComment(chapterId: Long, paragraphIndex: Int) {
        viewModel.autoReadAction.postValue(AutoReadAction.PAUSE)
        val bookId = (viewModel.bookInfo.value as? BookInfo)?.id ?: return
        ReaderModule
            .ugcService
            ?.openParagraphCommentList(
                supportFragmentManager,
                bookId.toString(),
                chapterId,
                paragraphIndex,
                object : ParaCommentListDismissListener {
                    override fun onDismiss(commentNum: Int) {
                        Logger.d(logTag, "authorWordComment openParaComment onDismiss, count is $commentNum")
                        if (commentNum == 0) {
                            val authorWordsSrc = authorWordsSrcManager.getAuthorWordsSrc(chapterId)
                            authorWordsSrc?.comment?.total = 0
                            viewModel.currentChapter.value = chapterId
                        } else {
                            refreshParaBubble(bookId.toString(), chapterId, paragraphIndex)
                        }

                        viewModel.autoReadAction.postValue(AutoReadAction.RESUME)
                    }
                }
            )
    }


    /**
     * Pauses auto reading while the post panel is open; success refreshes the chapter's bubbles,
     * and the dismiss callback resumes auto reading.
     */
    private fun openReplyComment(chapterId: Long, paragraphIndex: Int, content: String) {
        viewModel.autoReadAction.postValue(AutoReadAction.PAUSE)

        val bookId = (viewModel.bookInfo.value as? BookInfo)?.id ?: return
        val ugcService = ReaderModule.ugcService
        ugcService?.also {
            it.showParaPost(supportFragmentManager, 0, bookId.toString(), chapterId, paragraphIndex, content, object : ParaPostListener {
                override fun onFailed(code: Int, message: String) {
                    Logger.d(logTag, "authorWordComment openParaComment onFailed $message")
                }

                override fun onSuccess() {
                    Logger.d(logTag, "authorWordComment openParaComment onSuccess")
                    refreshParaBubble(bookId.toString(), chapterId, paragraphIndex)
                    reLoadParaBubble(chapterId, true)
                }
            }, {
                Logger.d(logTag, "authorWordComment openParaComment onDismiss")
                viewModel.autoReadAction.postValue(AutoReadAction.RESUME)
            })
        }
    }


    private fun onCancelDialogDismissed(which: Int, dialog: AlertDialog, d: DialogInterface) {
        bindDialogStatistics(which, dialog)
    }


    /**
     * One-handed mode makes left-side taps turn forward.
     */
    private fun applyClickRegionSetting(isOneHandMode: Boolean) {
        clickRegionTypeDecider.leftTurnsNext = isOneHandMode
    }



    /**
     * Acts only while loading is true, and pauses TTS when it is playing this book.
     */
    private fun onBookInfoChanged(bookInfo: BookInfo?) {
        if (bookInfo == null || viewModel.loading.value != true) return
        val bookId = bookInfo.id
        val curPlayingBookId = ReaderModule.ttsService?.getBookInfo()?.id
        Logger.i("ReaderActivity", "onResume curBookId:$bookId curPlayingBookId:$curPlayingBookId")
        if (bookId == curPlayingBookId) {
            ReaderModule.ttsService?.pause()
        }
    }


    private fun observeAuthorWordsChange() {
        viewModel.currentChapter.observe(this) {
            onAuthorWordsUpdated(it)
        }
    }


    /**
     * Inserts type 1003 lines when the chapter's author words have comments, e.g. total 4, and
     * 1002 otherwise, including when no entry exists; errors are printed and ignored.
     */
    private fun onAuthorWordsUpdated(chapterId: Long) {
        try {
            val authorWordsSrc = authorWordsSrcManager.getAuthorWordsSrc(chapterId)
            val commentNum = if (authorWordsSrc != null && authorWordsSrc!!.comment != null) {
                authorWordsSrc!!.comment!!.total
            } else {
                0
            }
            val tag = if (commentNum > 0) 1003 else 1002
            chapterFormatInterceptor?.insertPostLines(chapterId, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * On true, pauses TTS when it belongs to the cached book.
     */
    private fun onAttachStateChanged(attached: Boolean) {
        if (attached) {
            val bookInfo = (viewModel.cachedBookInfo.value as? BookInfo) ?: return
            val bookId = bookInfo.id
            val curPlayingBookId = ReaderModule.ttsService?.getBookInfo()?.id
            Logger.i("ReaderActivity", "onResume curBookId:$bookId curPlayingBookId:$curPlayingBookId")
            if (bookId == curPlayingBookId) {
                ReaderModule.ttsService?.pause()
            }
        }
    }


    /**
     * Backing field for autoReadHelper.
     */
    private var autoReadUIHelper: AutoReadUIHelper? = null

    private var isReaderReady: Boolean = false

    private var pendingTask: Runnable? = null

    private var skipChapterAdRefresh: Boolean = false


    /**
     * Maps each config event to one engine restyle. A turn-page change also leaves auto reading
     * with a toast, refreshes the theme and detaches the menu; other values do nothing.
     */
    @MainThread
    private fun applyPageConfig(pageConfig: PageConfig?) {
        when (pageConfig) {
            PageConfig.FONT_SIZE_UPDATE_EVENT -> bookReader?.styleController?.changeSize()
            PageConfig.TYPEFACE_UPDATE_EVENT -> bookReader?.styleController?.changePadding()
            PageConfig.LINE_SPACING_UPDATE_EVENT -> bookReader?.styleController?.changeMultiplier()
            PageConfig.PARA_DISTIN_UPDATE_EVENT -> {
                bookReader?.styleController?.applyMultiplier()
                bookReader?.styleController?.changeIndent()
            }

            PageConfig.SHOW_GOLDEN_SENTENCE_EVENT,
            PageConfig.SHOW_INTERACTIVE_COMMENT_EVENT -> bookReader?.readController?.reload()

            PageConfig.TURN_PAGE_UPDATE_EVENT -> {
                if (autoReadHelper.isAutoReadActive()) {
                    ReaderToast.makeTextWithMessage(this@ReaderActivity, "已退出自动阅读", 0).show()
                    viewModel.autoReadAction.value = AutoReadAction.CLOSE
                }
                bookReader?.viewController?.refreshTheme()
                removeFloatingLayout()
            }

            PageConfig.SHOW_POP_UPDATE_EVENT -> bookReader?.floatingController?.clearUnderLine()
            else -> {}
        }
    }


    /**
     * Needs both ccid and offset from the cloud progress; the position is posted to jumpPosition,
     * whose observer moves the reader.
     */
    private fun restoreCloudProgress(
        activity: ReaderActivity,
        di: DialogInterface,
        i: Int
    ) {
        val textPosition = QTextPosition()
        activity.viewModel.cloudProgress.value?.ccid?.let { ccid ->
            activity.viewModel.cloudProgress.value?.offset?.let { offset ->
                textPosition.setRelativeOffset(ccid, offset)
                activity.viewModel.jumpPosition.postValue(textPosition)
            }
        }
        EventTrackAgent.trackDialogButtonClick(di, i)
    }


    /**
     * Book info updates set whether chapter-over content is on; bookLoaded opens the book.
     */
    private fun observeBookInfo2() {
        val activity = this

        viewModel.bookInfo.observe(activity) { bookInfo ->
            activity.updateBookshelfState(activity, bookInfo)
        }
        // the book and its chapter list are loaded: the book opens in the reader
        viewModel.bookLoaded.observe(activity) { isSuccess ->
            onBookInfoLoaded(activity, isSuccess)
        }
    }


    /**
     * Posts loading = true, which triggers onAttachStateChanged.
     */
    private fun notifyPageRefresh(activity: ReaderActivity) {
        activity.viewModel.loading.postValue(true)
    }


    /** The dialog of [dialogId] (see createDialog); [onDismiss] runs when it goes away. */
    private fun showFragmentDialog(dialogId: Int, onDismiss: () -> Unit) {
        // Nothing is shown once finishing; the fragment is tagged with its id.
        if (isFinishing) {
            return
        }
        val fragment = MyAlertDialogFragment.newInstance(dialogId, null, this)
        fragment.setOnDismissListener { onDismiss() }
        fragment.show(supportFragmentManager, "dialog_$dialogId")
    }

    /**
     * Sets the value directly, so it must run on the main thread.
     */
    private fun resumeAutoRead(activity: ReaderActivity) {
        activity.viewModel.autoReadAction.value = AutoReadAction.RESUME
    }


    /**
     * Chapter-over content is enabled only for books on the shelf; a null id is looked up as the
     * string "null".
     */
    private fun updateBookshelfState(activity: ReaderActivity, bookInfo: BookInfo?) {
        // 根据书籍是否在书架上设置
        activity.chapterFormatInterceptor?.setChapterOverEnabled(
            YWRouter.getProvider(IBookshelfApi::class.java)
                ?.isBookOnShelf(bookInfo?.id.toString()) == true
        )
    }


    /**
     * The returned listener is held only through OnSizeChangedListenerRef.
     */
    private fun createSizeChangedListener(): OnSizeChangedListener {
        val activity = this
        return OnSizeChangedListener { w, h, oldw, oldh ->
            handleSizeChanged(activity, w, h, oldw, oldh)
        }
    }


    /**
     * Clears any value kept by the view model first, so a recreated activity does not offer the
     * sync dialog again for old data.
     */
    private fun observeCloudProgress() {
        val activity = this
        activity.viewModel.cloudProgress.value = null
        activity.viewModel.cloudProgress.observe(activity) { info ->
            activity.showCloudProgressDialog(activity, info)
        }
    }


    /**
     * Before the first pause it stores the new size as screen and read view size and, when the
     * type area differs from the layout provider's size and the page size is valid, relayouts
     * text. The header mask height is always reapplied.
     */
    private fun handleSizeChanged(
        activity: ReaderActivity,
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        if (!activity.hasResumed) {
            CommonConstant.screenWidth = w
            CommonConstant.screenHeight = h
            CommonConstant.readViewWidth = w
            CommonConstant.readViewHeight = h
            Logger.i(activity.logTag, "OnSizeChangedListener,w:$w,h:$h")

            val style: ReaderStyle? = activity.bookReader?.readerStyle
            val pageSize: TypeAreaSize? =
                if (activity.bookReader == null || style == null) null else style.getTypeAreaSize()

            if (pageSize != null) {
                val provider = activity.readConfigAdapter.layoutParamsProvider
                if ((pageSize.width != provider.layoutWidth
                            || pageSize.height != provider.layoutHeight)
                    && activity.hasValidPageSize()
                ) {
                    Logger.d(activity.logTag, "switchTypeAreaSize ", true)
                    activity.bookReader?.styleController?.changeTextSize()
                }
            }
        }

        val d1 = activity.readConfigAdapter.layoutParamsProvider.getTitleOffset()

        Logger.i(activity.logTag, "headerMaskHeight:$d1", true)
        activity.bookReader?.viewController?.setHeaderMaskHeight(d1)
    }


    /**
     * Non-null progress asks for the sync dialog.
     */
    private fun showCloudProgressDialog(activity: ReaderActivity, info: BookCloudProgressInfo?) {
        if (info != null) {
            activity.showFragmentDialog(300002)
        }
    }


    /**
     * Writes into isFirstLoad, the flag that gates volume-key paging.
     */
    private fun setPageSyncPaused(z: Boolean) {
        isFirstLoad = z
    }


    /**
     * Values of viewModel.fontSize are applied as window brightness.
     */
    private fun observeProgressRatio() {
        val activity = this
        activity.viewModel.fontSize.observe(activity) { f: Float? ->
            activity.onFloatValueChanged(
                activity,
                f
            )
        }
    }


    /**
     * Engine page callbacks, registered through the builder in initBookReader.
     */
    private fun createPageChangeListener(): IOnPageChangeListener {
        return object : IOnPageChangeListener {
            /**
             * Posts the position. A chapter change refetches chapter-over info and ads, inserts
             * recommend lines when the chapter is in the list, and unless skipped resets and
             * refetches 161004. Then it reports chapter-end stats, enables the snap only on the
             * book end page and, outside scroll mode, updates the bookmark icon.
             */
            override fun onPageTurned(
                next: Boolean,
                oldPage: ReadPageInfo<*>,
                newPage: ReadPageInfo<*>
            ) {
                // 页面翻转回调

                Logger.i(logTag, "onPageTurned invoked.next $next", true)
                val position =
                    bookReader?.progressController?.currentPosition
                if (position != null) {
                    viewModel.textPosition.postValue(position)
                }
                if (newPage.chapterId != oldPage.chapterId) {

                    viewModel.fetchChapterOverInfo()
                    viewModel.fetchAdConfig(
                        intArrayOf(
                            161003,
                            161002,
                            161006
                        )
                    )
                    if (viewModel.isInRecommendList(newPage.chapterId)) {
                        chapterFormatInterceptor?.insertPostLines(
                            newPage.chapterId,
                            1008,
                            1007
                        )
                    }
                    if (!skipChapterAdRefresh) {
                        viewModel.initialized = false
                        viewModel.fetchAdConfig(
                            intArrayOf(
                                161004
                            ), true
                        )
                    }
                }
                readEventListener?.onPageSwitch(oldPage, newPage)
                reportChapterEndStat(newPage, true)
                isAutoReading = !next
                val page = newPage.page
                if (page != null && page.lineCount > 0) {
                    // 获取页面的第一个行信息
                    val firstLine = page.getLineInfo(0)
                    if (firstLine != null && firstLine.lineType == 1006 && firstLine is BookEndPageLineInfo) {
                        // 是末页
                        endPageSnapHelper?.setSnapEnabled(true)
                        observeBookEndPage(firstLine)
                    } else {
                        endPageSnapHelper?.setSnapEnabled(false)
                    }
                } else {
                    endPageSnapHelper?.setSnapEnabled(false)
                }

                // Paging mode shows the icon when a mark lies in [relStart, relEnd): e.g. a page
                // from 200 to 600 with marks at 150 and 450 picks 450. The tip view is hidden
                // here.
                if (ReaderConfig.flipMode.value != FlipMode.SLIDE_UPDOWN.value) {
                    val pageStart = newPage.relStart
                    val pageEnd = newPage.relEnd
                    val bookMarks =
                        BookMarkListManager.marksByChapter[newPage.chapterId]
                    if (bookMarks.isNullOrEmpty()) {
                        this@ReaderActivity.mBookMark = null
                        bookMarkIcon?.visibility = View.GONE
                        bookMarkTipView?.visibility = View.GONE
                    } else {
                        this@ReaderActivity.mBookMark = null
                        // 取第一个落在本页范围内的书签
                        for (mark in bookMarks) {
                            val markPosition = mark.position
                            if (pageStart <= markPosition && markPosition < pageEnd) {
                                this@ReaderActivity.mBookMark = mark
                                break
                            }
                        }
                        if (this@ReaderActivity.mBookMark != null) {
                            bookMarkIcon?.visibility = View.VISIBLE
                        } else {
                            bookMarkIcon?.visibility = View.GONE
                        }
                        bookMarkTipView?.visibility = View.GONE
                    }

                } else {
                    updateBookmarkIcon()
                }


            }

            override fun onChapterFirstPage() {
                // 章首页
                Logger.i(logTag, "onChapterFirstPage invoked.")
            }

            /**
             * Reports event_A124 with the book id, or an empty string, and the current chapter, or
             * 0.
             */
            override fun onChapterEndPage() {
                // 章末页回调
                Logger.i(logTag, "onChapterEndPage invoked.")
                val bookId = viewModel.bookInfo.value?.id ?: ""
                val chapterId = bookReader?.progressController?.currentPosition?.chapterId ?: 0L
                val zoneParam = RDMStatMapUtil.getZeroParams().apply {
                    put("dt", "button")
                    put("pdid", "new_read_page")
                    val descriptionJson = StatisticsUtils.buildChapterEndJson(bookId.toString(), chapterId)
                    put("x5", descriptionJson)
                }
                RDM.stat("event_A124", zoneParam, Init.applicationContext)
            }

            override fun onBookFirstPage() {
                // 书首
                Logger.i(logTag, "onBookFirstPage invoked.")
            }

            /**
             * Auto-read rules see the turn only while auto reading runs unpaused.
             */
            override fun onBeforeTurnPage(
                next: Boolean,
                oldPage: ReadPageInfo<*>,
                newPage: ReadPageInfo<*>
            ) {

                Logger.i(logTag, "onBeforeTurnPage invoked. next $next")
                if (autoReadHelper.isAutoReadActive() && !autoReadHelper.isAutoReadPaused()) {
                    autoReadRule.onPageChanged(next, oldPage, newPage)
                }
            }

            override fun onBookEndPage() {
                // 书末页
                Logger.i(logTag, "onBookEndPage invoked.")
            }

            /**
             * Sets the current chapter, posts chapter and page list, and reports a chase update
             * when the move crosses a floating line.
             */
            override fun onPageChanged(
                info: ReadPageInfo<*>?,
                pageInfo: ReadPageInfo<*>
            ) {
                val chapterInfo = chapterManager.getChapterInfoById(pageInfo.chapterId)
                chapterManager.setCurrentChapter(pageInfo.chapterId)

                viewModel.chapterInfo.postValue(chapterInfo)
                viewModel.pageInfoList.postValue(this@ReaderActivity.bookReader?.viewController?.currentPageList)
                val buffPageSize = pageInfo.pageIndex.buffPageSize
                val pageIndex = pageInfo.pageIndex.pageIndexInBuff
                pageInfo.firstLine

                val chapterTitle = chapterInfo?.title
                Logger.i(
                    logTag,
                    "onPageChanged invoked. $chapterTitle buffPageSize = $buffPageSize pageIndex = $pageIndex"
                )

                if (isCrossingFloatingLine(info, pageInfo)) {
                    viewModel.uploadChaseUpdate(this@ReaderActivity,pageInfo.chapterId)
                }

            }

            /**
             * 是否由内容页跳转到浮标首页
             */
            private fun isCrossingFloatingLine(
                info: ReadPageInfo<*>?,
                oldPage: ReadPageInfo<*>
            ): Boolean {
                // True when the page passed as oldPage has index one past info's and the floating
                // state changes between them: it starts non-floating and ends floating, or info
                // starts floating and it does not end floating. E.g. indexes 4 then 5. Missing
                // info counts as index 0.
                var isCrossingFloatingLine = false
                val currentPageIdx = oldPage.pageIndex.pageIndexInBuff
                val lastPageIdx = if (info == null || info.pageIndex == null) {
                    0
                } else {
                    info.pageIndex.pageIndexInBuff
                }
                if (oldPage.firstLine?.isFloating != true
                    && oldPage.lastLine?.isFloating == true
                    && currentPageIdx == lastPageIdx + 1
                ) {
                    isCrossingFloatingLine = true
                } else if (info?.firstLine?.isFloating == true
                    && oldPage.lastLine?.isFloating != true
                    && currentPageIdx == lastPageIdx + 1
                ) {
                    isCrossingFloatingLine = true
                }
                return isCrossingFloatingLine
            }

            /**
             * Returning false leaves pages unchanged.
             */
            override fun checkModifyPage(
                info: ReadPageInfo<*>?,
                inserter: ILineInserter?
            ): Boolean {
                Logger.i(logTag, "checkModifyPage invoked.")
                return false
            }
        }
    }


    private fun onFloatValueChanged(activity: ReaderActivity, f: Float?) {
        activity.setScreenBrightness(f)
    }


    /**
     * Loads the author icon into the image cache; needs loaded book info.
     */
    private fun preloadAuthorIconDrawable() {
        val bookInfo = viewModel.bookInfo.value ?: return
        YWImageLoader.loadImage(
            this,
            bookInfo.authoricon,
            YWImageOptionUtil.getInstance().defaultAvatarCachedConfig(),
            AuthorIconPreloadListener(bookInfo, this)
        )
    }


    /**
     * Chapter-over, role and chapter-end recommend data go to the companion handlers.
     */
    private fun observeChapterData() {
        val activity = this
        activity.viewModel.chapterOverInfo.observe(
            activity
        ) { chapterOverInfo ->
            onChapterOverInfoChanged(
                activity,
                chapterOverInfo
            )
        }
        activity.viewModel.bookRoles.observe(
            activity
        ) { bookRolesInfo ->
            onBookRoleInfoChanged(
                activity,
                bookRolesInfo
            )
        }
        activity.viewModel.chapterEndRecommend.observe(
            activity
        ) { chapterEndRecommendInfo ->
            onChapterEndRecommendChanged(
                activity,
                chapterEndRecommendInfo
            )
        }
    }


    /**
     * ttsPlaying changes pause, resume or close auto reading through handleAutoReadState.
     */
    private fun observeTtsState(position: QTextPosition?) {
        val activity = this
        viewModel.ttsPlaying.observe(activity) { b ->
            handleAutoReadState(activity, b)
        }
    }


    private lateinit var normalPageGenerationListenerLazy: Lazy<XXNormalPageGenerationEventListener>

    private val normalPageGenerationListener: XXNormalPageGenerationEventListener
    get() {
        return normalPageGenerationListenerLazy.value
    }


    private lateinit var pageChangeListenerLazy: Lazy<IOnPageChangeListener>

    private var bookMarkModel: BookMarkModel? = null


    /**
     * Sets the current book for bookmarks, then merges server marks on success. Both outcomes
     * clear the cache and reload, so local marks show even when the request fails.
     */
    private fun syncServerBookMarks() {
        val bookId = startParams?.bookId?.toLong() ?: return
        BookMarkListManager.currentBookId = bookId
        ReaderModule.contentService?.queryBookMarks(bookId, object : CommonCallback<BookMarkResponse> {
            override fun onSuccess(bookMarkResponse: BookMarkResponse?) {
                val serverMarks = bookMarkResponse?.bookmarkList
                val result = BookMarkListManager.mergeServerMarks(serverMarks)
                if (!result) {
                    Logger.e(logTag, "mergeServerBookMark failed", true)
                }
                BookMarkListManager.clearCache()
                BookMarkListManager.reloadMarks()
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.e(logTag, "getBookMarkList failed code:$code msg:$msg", true)
                BookMarkListManager.clearCache()
                BookMarkListManager.reloadMarks()
            }
        })
    }


    /**
     * Same flow for text marks; afterwards the selection is reset on the UI thread so marks
     * redraw.
     */
    private fun syncServerMarks() {
        val bookId = startParams?.bookId?.toLong() ?: return
        MarkListManager.setCurrentBookId(bookId)
        ReaderModule.contentService?.queryMarkStatus(bookId, object : CommonCallback<MarkResponse> {
            override fun onSuccess(markResponse: MarkResponse?) {
                val serverMarks = markResponse?.markList
                val result = MarkListManager.mergeServerMarks(serverMarks)
                if (!result) {
                    Logger.e(logTag, "mergeServerMark failed", true)
                }
                MarkListManager.clearCache()
                MarkListManager.loadMarks()
                runOnUiThread {
                    bookReader?.floatingController?.resetSelection()
                }
            }

            override fun onFailed(code: Int, msg: String) {
                Logger.e(logTag, "getMarkList failed code:$code msg:$msg", true)
                MarkListManager.clearCache()
                MarkListManager.loadMarks()
                runOnUiThread {
                    bookReader?.floatingController?.resetSelection()
                }
            }
        })
    }


    /**
     * The success callback needs viewModel.bookInfo set, or bookInfo!! throws; it starts read
     * timing and shows the discount toast.
     */
    private fun openBookAtPosition(bookInfo: YWReadBookInfo, position: QTextPosition?) {
        Logger.i(logTag, "restoreLastReadPosition -> $position", true)
        isBookOpened = false
        bookReader?.openBook(bookInfo, position, object : OnOpenBookListener {
            override fun onOpenBookError(e: YWReaderException) {
                isBookOpened = true
                Logger.i(logTag, "onOpenBookFailed invoked", true)
            }

            override fun onBookOpenStart() {
                Logger.i(logTag, "onOpenBookStart invoked", true)
            }

            override fun onBookOpened() {
                isBookOpened = true
                Logger.i(logTag, "onOpenBookSucceed invoked", true)
                val bookInfo = viewModel.bookInfo.value
                readEventListener?.onReadStart(startParams, bookInfo!!)
                showDiscountLimitToast()
            }
        })
    }


    /**
     * Null without a reader position.
     */
    private fun getCurrentChapterInfo(): ChapterInfo? {
        val position = bookReader?.progressController?.currentPosition
        return chapterManager.getChapterInfoById(position?.chapterId)
    }


    /**
     * An empty type list logs and skips the request.
     */
    private fun receiveReward(topBarView: ReadAwardTopBarView, typeList: List<Int>?) {
        if (typeList.isNullOrEmpty()) {
            Logger.e(logTag, "[receiveReward] failed. typeList = $typeList", true)
            return
        }
        ReaderModule.bookAdvService?.receiveReward(typeList)?.observe(this) { result: NetResult<*> ->
            showRewardResult(topBarView, this, result)
        }
    }


    private fun observeChapterRoleAudio() {
        viewModel.roleAudioInfo.observe(this) { info: ChapterRoleAudioInfo ->
            onChapterRoleAudioChanged(this, info)
        }
    }


    private fun observeReadPosition() {
        viewModel.jumpPosition.observe(this) { position: QTextPosition ->
            onReadPositionChanged(this, position)
        }
    }


    /**
     * Detaches the menu from its parent and forgets it.
     */
    private fun removeFloatingLayout() {
        val layout = readPageMenu
        val parent = layout?.parent
        val parentViewGroup = parent as? ViewGroup
        parentViewGroup?.removeView(layout)
        readPageMenu = null
    }


    /**
     * key 为章节id
     */
    private val mediaRefreshTimes: MutableMap<Long, Long> = HashMap()

    /**
     * 请求章节媒体文本行，同一章节10秒内只请求一次
     */
    private fun refreshMediaList(bookId: String, chapterId: Long) {
        // The time is recorded before the request: e.g. last at 5000, now 12000 gives 7000 and is
        // skipped. The request also needs a cached list to compare the new one with.
        val lastTime = mediaRefreshTimes[chapterId] ?: 0L
        if (SystemClock.uptimeMillis() - lastTime < 10000L) {
            Logger.d(
                "media$chapterId",
                "reader activity refreshMediaList intercept",
                true
            )
            return
        }
        mediaRefreshTimes[chapterId] = SystemClock.uptimeMillis()
        var list: List<MediaTextBaseBean>? = null
        ReaderModule.contentService?.getMediaTextList(bookId, chapterId)?.let {
            list = it
        }
        if (list === null) {
            return
        }
        ReaderModule.contentService?.queryMediaTextInfo(
            bookId,
            chapterId,
            MediaInfoRefreshListener(
                chapterId,
                this@ReaderActivity,
                bookId,
                list!!
            )
        )
    }


    /**
     * Shows the discount text once per day per book and records the day.
     */
    private fun showDiscountLimitToast() {
        val bookInfo = viewModel.bookInfo.value
        val bookId = bookInfo?.id?.toString()
        if (!YWTimeUtil.isSameDayMillis(ReaderConfig.getBookLimitFreeRemind(bookId), System.currentTimeMillis())) {
            if (!TextUtils.isEmpty(bookInfo?.discountLimitDescription())) {
                ReaderToast.makeTextWithMessage(this, bookInfo?.discountLimitDescription(), Toast.LENGTH_SHORT).show()
                ReaderConfig.setBookLimitFreeRemind("${bookInfo?.id}")
            }
        }
    }


    /**
     * Builds the two dialogs; other ids give null.
     */
    override fun createDialog(id: Int, args: Bundle?): Dialog? {
        val bookId = viewModel.startParams?.bookId ?: ""
        val bid = StatisticsUtils.buildBidJson(bookId.toString())
        return when (id) {
            300001 -> {
                val dialog = AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("喜欢就加入书架吧")
                    .setMessage("加入书架，下次找书更方便").setStyle(1).create()
                dialog.setStatistical{ set ->
                    fillQuitReadingData(bid, set)
                }
                dialog.setOnShowListener { di ->
                    onDialogDismissed(id, dialog, di)
                }
                dialog.setPositiveButton("加入书架") { di: DialogInterface, which: Int ->
                    addBookToShelf(di, which)
                }
                dialog.setNegativeButton("退出阅读") { di: DialogInterface, which: Int ->
                    onExitConfirmed(di, which)
                }
                dialog.mDialog
            }
            300002 -> {
                val content = "上次阅读至" + ((viewModel.cloudProgress.value as BookCloudProgressInfo?)?.chapterName ?: "")
                val dialog = AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("同步至上次阅读进度?")
                    .setMessage(content)
                    .setStyle(1)
                    .setNegativeButton("暂不同步", null)
                    .create()
                dialog.setStatistical { set ->
                    fillLastReadData(bid, set)
                }
                dialog.setOnShowListener { di ->
                    onCancelDialogDismissed(id, dialog, di)
                }
                dialog.setPositiveButton("同步进度") { di: DialogInterface, which: Int ->
                    restoreCloudProgress(this, di, which)
                }
                dialog.mDialog
            }
            else -> null
        }
    }


    /**
     * Fetches the chapter's paragraph comment counts again, so the bubble of paragraphIndex shows
     * the new count.
     */
    private fun refreshParaBubble(bookId: String, chapterId: Long, paragraphIndex: Int) {
        viewModel.refreshParaEndBubble(chapterId)
    }


    /**
     * Lowers the stored para comment count at that offset.
     */
    fun decLocalParaEndBubble(bookId: String?, chapterId: String?, startOffset: Int) {
        paraEndSignatureManager.decrementParaCommentCount(bookId, chapterId, startOffset)
    }

    /**
     * Found in onCreate; a scroll-mode bookmark removal hides both.
     */
    internal var lrBookMarkView: View? = null

    internal var tbBookMarkView: View? = null

    private var isViewReady = false

    private var isPageReady = false

    private var isStateRestored = false

    private var mBookReader: YWBookReader? = null

    private var isChapterReady = false


    /**
     * Leaving the reader. When ad 161003 should show, it shows that ad (mission or dialog) and
     * returns without finishing. Otherwise it finishes at once when fewer than 30000 ms have
     * passed since onCreate or the book is on the shelf, e.g. 12 s gives finish. Else auto reading
     * pauses and the add-to-shelf dialog shows, resuming auto reading on dismiss.
     */
    fun exitReader(runnable: Runnable? = null) {
        exitCallback = runnable
        val diff = System.currentTimeMillis() - lastChapterId
        // 触发广告位
        if (getViewModel().checkShowReadAd(161003, false)) {
            // 要展示广告
            Logger.d(logTag, "exitReader 需要展示广告", true)
            val missionAdConfig = getViewModel().findAdConfig(161003, false)
            val mission = missionAdConfig?.extInfo?.mission
            if (mission != null) {
                Logger.d(logTag, "exitReader 需要展示广告 显示阅读领取福利广告 ", true)
                ReaderModule.bookAdvService
                    ?.openMissionAd(this, true, mission, missionAdConfig?.adId.toString())
            } else {
                if (adDialog == null) {
                    adDialog = XXReadPageAdDialog(this, missionAdConfig, 0)
                }
                if (adDialog?.isShowing == false) {
                    adDialog?.show()
                }
            }
            return
        } else {
            if (diff < 30000) {
                Logger.d(logTag, "back 时间在30秒内")
                finish()
                return
            }
            val bookId = getViewModel().bookInfo.value?.id
            if (bookId != null) {
                val iBookshelfApi =
                    YWRouter.getProvider(IBookshelfApi::class.java)
                if (iBookshelfApi != null && iBookshelfApi.isBookOnShelf(bookId.toString())) {
                    finish()
                    return
                }
            }
        }

        // 弹窗期间暂停自动阅读
        getViewModel().autoReadAction.value = AutoReadAction.PAUSE
        showFragmentDialog(300001) {
            resumeAutoRead(this)
        }
    }


    /**
     * Any finish path runs the exit callback after super.finish.
     */
    override fun finish() {
        super.finish()
        exitCallback?.run()
    }


    /**
     * Repeat limit for ActivityRepeatManager; signOfUniqueness below gives the book id, or null
     * without start params.
     */
    override val maxRepeatTimes: Int? get() = 2


    /**
     * Builds the menu once, hides it, adds it over the content and binds statistics. Bookmark
     * removal in scroll mode also clears the selection and both bookmark views; in paging mode it
     * clears the select status. Adding requires a bound phone, and otherwise runs after login.
     */
    internal fun getReadMenuView(): ReadPageMenu {
        if (readPageMenu == null) {
            readPageMenu = ReadPageMenu(this)
            readPageMenu!!.onBookMarkListener = object : OnBookMarkListener {
                override fun onBookMarkRemove() {
                    if (ReaderConfig.flipMode.value == FlipMode.SLIDE_UPDOWN.value) {
                        val markId = mBookMark?.bookmarkId ?: return
                        ReaderModule.contentService?.cancelSubscribe(markId, object : CommonCallback<Any?> {
                            override fun onFailed(errorCode: Int, msg: String?) {
                                showShortToast(R.string.network_error_text)
                            }

                            override fun onSuccess(result: Any?) {
                                readPageMenu?.setBookMarkSelect(false)
                                mBookMark = null
                                lrBookMarkView?.visibility = View.GONE
                                tbBookMarkView?.visibility = View.GONE
                                showShortToast(R.string.bookmark_canceled)
                            }
                        })
                    } else {
                        val markId = mBookMark?.bookmarkId ?: return
                        ReaderModule.contentService?.cancelSubscribe(markId, object : CommonCallback<Any?> {
                            override fun onFailed(errorCode: Int, msg: String?) {
                                showShortToast(R.string.network_error_text)
                            }

                            override fun onSuccess(result: Any?) {
                                mBookMark = null
                                readPageMenu?.setBookMarkSelectStatus(null)
                                showShortToast(R.string.bookmark_canceled)
                            }
                        })
                    }
                }

                //书签点击事件
                override fun onBookMarkAdd() {
                    val service = ReaderModule.accountService ?: return
                    if (!service.isBindPhone()) {//未登录
                        setLoginNextTask { i: Int ->
                            if (i == 1) {
                                addBookMark()
                            }
                        }
                        startLogin()
                    } else {
                        //已登录
                        addBookMark()
                    }
                }
            }
            // Its bars start gone (the layout's), as showing=false counts them, so it does not
            // appear over the page; hide() acts only on a menu that showReadBar opened.
            readPageMenu!!.hide()
            addContentView(
                readPageMenu,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            StatisticsBinder.bindStatistical(readPageMenu) { dataSet -> applyReadMenuStats(this, dataSet) }
        }
        return readPageMenu!!
    }


    override val signOfUniqueness: String? get() = startParams?.bookId?.toString()


    /**
     * 20001 reloads the current chapter unless the purchase fragment is open; 60001 refetches
     * chapter-over info when logged in and the result asks for it; 60019 broadcasts a media
     * refresh. Exceptions are printed.
     */
    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(logTag, "onActivityResult,requestCode:$requestCode,resultCode:$resultCode", true)
        try {
            when (requestCode) {
                20001 -> {
                    if (supportFragmentManager.findFragmentByTag("ChapterDownloadPurchaseFragment") != null) {
                        Logger.i(logTag, "ChapterDownloadPurchaseFragment is showing.", true)
                        return
                    }
                    Logger.i(logTag, "充值完成刷新页面", true)
                    // 充值完成，刷新页面
                    val position = bookReader?.progressController?.currentPosition
                    if (position != null) {
                        bookReader?.readController?.reloadChapterContent(position.chapterId)
                    }
                }

                60001 ->
                    if (resultCode == Activity.RESULT_OK) {
                        val accountService = ReaderModule.accountService
                        if (accountService != null && accountService.isBindPhone()) {
                            if (data != null) {
                                val needRefresh = data.getBooleanExtra("result_need_refresh", false)
                                Logger.i(logTag, "onActivityResult,needRefresh:$needRefresh", true)
                                if (needRefresh) {
                                    getViewModel().fetchChapterOverInfo()
                                }
                            }
                        } else {
                            Logger.i(logTag, "onActivityResult,is not login!", true)
                        }
                    }

                60019 ->
                    if (resultCode == Activity.RESULT_OK) {
                        val cbid = data?.getStringExtra("cbid") ?: ""
                        sendRefreshMediaBroadcast(cbid, data?.getLongExtra("ccid", 0L) ?: 0L)
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Coming to the foreground in browse mode shows a toast about cloud progress.
     */
    override fun onAppForegroundStatusChanged(isForeground: Boolean) {
        if (isForeground && getViewModel().startParams?.browseMode == true) {
            ReaderToast.makeTextWithMessage(this, "此模式下不影响云端进度", Toast.LENGTH_SHORT)
                .show()
        }
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Logger.i(logTag, "onConfigurationChanged $newConfig", true)
    }


    /**
     * Order: full screen and theme before super.onCreate, saved position after it, layout and
     * engine before observers, menu before restoring its state, marks synced last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 隐藏系统状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        applyStoredTheme()

        // The cast yields null when the extra is missing.
        startParams = intent.extras?.getSerializable("bundle_key_start_params") as StartParams?
        var position: QTextPosition? = null
        super.onCreate(savedInstanceState)

        if (savedInstanceState != null) {
            // A saved position reopens the book there instead of starting from the start params.
            position = savedInstanceState.getParcelable(SAVED_POSITION_KEY)
        }
        setSwipeBackEnable(false)
        refreshBookshelf()
        CommonConstant.currentMode = CommonConstant.MODE_READER

        setContentView(R.layout.activity_reader)

        rootLayout = findViewById<View>(R.id.xx_reader_root_view) as ReadPageRootLayout?

        lrBookMarkView = findViewById(R.id.lr_bookmark_view)
        tbBookMarkView = findViewById(R.id.tb_bookmark_view)

        // Must run before the observers below, which read bookReader.
        initBookReader()

        endPageSnapHelper = XxEndPagePagerSnapHelper()

        bindStatisticsSet(startParams?.bookId)

        // 打开书籍
        if (position != null) {
            getViewModel().startParams = startParams
            getViewModel().reopenBook(position)
        } else {
            getViewModel().openBook(startParams)
        }
        isFirstLoad = ReaderConfig.isTurnByVolBtn
        isSettingChanged = ReaderConfig.isDontSleep
        applyStatusBarStyle()

        observeTtsState(position)
        observeBookInfo2()
        observeReaderLiveData()
        registerConfigObservers()
        observeProgressRatio()
        observeReadPosition()
        observeReadStates()
        observeAuthorWordsChange()
        observeChapterData()
        observeChapterRoleAudio()
        observePushDialog()
        applyScreenBrightness()
        setKeepScreenOn(isSettingChanged)

        getReadMenuView()
        getViewModel().loadFontList()

        // Fetches ad positions 161003, 161002 and 161005 at start.
        getViewModel().fetchAdConfig(intArrayOf(161003, 161002, 161005))

        ReaderModule.contentService?.openPurchaseCenter(this)

        // Removed again in onDestroy.
        ReaderModule.ttsService?.addStateObserver(ttsStateObserver)

        observeCloudProgress()
        observeViewModel()
        observeChapterList()
        observeViewModelData()
        observeBookInfo()
        observeAttachState()
        observeParagraphHighlight()
        initAutoReadTip()
        observeInitStatus()
        initViewModelObservers()

        ReaderModule.accountService?.registerLoginReceiver(this, loginReceiver)
        // Start time for the 30000 ms check in exitReader.
        lastChapterId = System.currentTimeMillis()
        observeAutoBuyEvent()
        initRoleParaEndTipHelper()

        ReaderModule.contentService?.removeMediaCache(startParams?.bookId?.toString())

        ReaderModule.miscService?.observeLifecycle(this, this)
        // The callback resets the theme to basic, stores it, and sets the background from the
        // holder's theme id.
        ReaderModule.miscService?.runOnVisible(this, ReadSettingHolder.theme.id) {
            getViewModel().theme.postValue(ReaderTheme.basic)
            ReaderConfig.readerTheme = ReaderTheme.basic
            ReaderModule.readBackgroundService?.setBackground(ReadSettingHolder.theme.id)
        }

        restoreReadMenu(savedInstanceState)

        // Marks and bookmarks sync with the server at the end.
        syncServerMarks()
        syncServerBookMarks()
    }


    /**
     * The pending runnable is only removed when handler exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清除未决任务
        pendingRunnable?.let { runnable ->
            handler?.let { handler ->
                handler.removeCallbacks(runnable)
                pendingRunnable = null
            }
        }
        // Observers on the shared config LiveData must go, or it keeps this activity reachable.
        ActivityLeakSolution.fixActivityLeak(this)
        removeConfigObservers()
        roleParaEndTipHelper?.reset()
        roleParaEndTipHelper = null

        ReaderModule.ttsService?.removeStateObserver(ttsStateObserver)

        if (bookReader == ReaderModule.bookReader) {
            // 只有原本的 ReaderModule 中的 ReadController 下的 Activity 被销毁时才做处理
            ReaderModule.ttsService?.stop()
            ReaderModule.setBookReader(null)
        }

        ReaderModule.ttsService?.removeStateObserver(ttsStateObserver)

        readEventListener?.onReadStop()
        ReaderModule.accountService?.unregisterLoginReceiver(this, loginReceiver)

        // Releases the engine last; later ?. calls see null.
        bookReader?.release()
        bookReader = null
    }


    /**
     * Each chapter load fetches its role audio and interactive comments.
     */
    override fun onGetChapterContentComplete(chapterId: Long, fromCache: Boolean) {
        getViewModel().fetchChapterRoleAudio(chapterId)

        getViewModel().fetchInteractiveComments(chapterId)
    }


    /**
     * A fresh load clears the chapter's throttle, so the next media refresh is not skipped.
     */
    override fun onGetChapterContentSuccess(chapterId: Long, fromCache: Boolean) {
        if (!fromCache) {
            mediaRefreshTimes.remove(chapterId)
        }
    }


    /**
     * Back is always handled here: an open ReadingMoreSettingFragment hides, otherwise exitReader
     * runs. Other keys pass to super while TTS plays or a menu is open. Volume keys page when
     * isFirstLoad is set and no auto reading runs; with overrideFlag they scroll by layout height
     * minus title offset minus one line spacing, e.g. 2000 - 100 - 30 = 1870 px.
     */
    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent?
    ): Boolean {

        val ttsPlayState = ReaderModule.ttsService?.getPlayState()

        val menuOpen = getReadMenuView().showing || getReadMenuView().hasVisibleMenuView()
        val isKeyBack = event?.keyCode == KeyEvent.KEYCODE_BACK
        if (((ttsPlayState == TtsPlayState.PLAYING && !isKeyBack) || (menuOpen && !isKeyBack))) {
            return super.onKeyDown(keyCode, event)
        }
        when {
            event?.keyCode == KeyEvent.KEYCODE_BACK -> {
                supportFragmentManager.fragments.forEach { fragment ->
                    if (fragment is ReadingMoreSettingFragment) {
                        if (fragment.isShowing) {
                            fragment.hide()
                            return true
                        }
                    }
                }
                exitReader()
                return true
            }

            event?.keyCode == KeyEvent.KEYCODE_VOLUME_UP -> {
                if (isFirstLoad
                    && !autoReadHelper.isAutoReadActive()
                ) {
                    val orientation = readConfigAdapter.layoutParamsProvider
                    if (orientation.overrideFlag) {
                        val paint = Paint()
                        paint.textSize =
                            ReadSettingHolder.pendingIndex.toFloat() // 该Paint用于计算段落间行距
                        val lineSpacing = LayoutSetting.getLineSpacing(paint).toInt()
                        val pixel = orientation.layoutHeight - orientation.getTitleOffset() - lineSpacing
                        bookReader?.viewController?.scrollUp(pixel)
                    } else {
                        bookReader?.viewController?.previousPage()
                    }
                    return true
                }
            }

            event?.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (isFirstLoad
                    && !autoReadHelper.isAutoReadActive()
                ) {
                    val orientation = readConfigAdapter.layoutParamsProvider
                    if (orientation.overrideFlag) {
                        val paint = Paint()
                        paint.textSize =
                            ReadSettingHolder.pendingIndex.toFloat() // 该Paint用于计算段落间行距
                        val lineSpacing = LayoutSetting.getLineSpacing(paint).toInt()
                        val pixel = orientation.layoutHeight - orientation.getTitleOffset() - lineSpacing
                        bookReader?.viewController?.scrollDown(pixel)
                    } else {
                        bookReader?.viewController?.nextPage()
                    }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Ends chapter timing and saves progress. A paused TTS sets hasPendingAttach. When not
     * finishing, deleteBook is called for the book id, or 0 without a book; when finishing, the
     * shelf is refreshed.
     */
    override fun onPause() {
        super.onPause()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!isInMultiWindowMode) {
                hasResumed = true
            }
        } else {
            hasResumed = true
        }
        readEventListener?.onChapterEnd(getCurrentChapterInfo())

        saveLastReadPosition()

        val ttsPlayState = ReaderModule.ttsService?.getPlayState() ?: TtsPlayState.IDLE
        if (ttsPlayState == TtsPlayState.PAUSED) {
            hasPendingAttach = true
        }
        Logger.i(logTag, "onPause isFinishing = $isFinishing", true)
        if (!isFinishing) {
            val bookId = getViewModel().bookInfo.value?.id ?: 0L
            val iBookshelfApi = YWRouter.getProvider(IBookshelfApi::class.java)
            iBookshelfApi?.deleteBook(bookId)
        } else {
            val iBookshelfApi = YWRouter.getProvider(IBookshelfApi::class.java)
            iBookshelfApi?.refreshBookshelf()
        }
    }


    override fun onPostThemeChanged() {
        super.onPostThemeChanged()
        Logger.i(logTag, "[onPostThemeChanged] invoked.", true)
        refreshSubmenuSetting()
    }


    override fun onRestart() {
        super.onRestart()
        // Once restarted, TTS and resume marks are no longer delayed.
        isBrowseLocked = true
    }


    /**
     * Restarts chapter timing and reloads if a buy page needs it. With TTS active it enables auto
     * play and jumps to the TTS progress when that lies outside the page and belongs to this book,
     * except while a pause seen in onPause persists; then loading is posted. It also re-posts a
     * changed theme and refetches ads.
     */
    override fun onResume() {
        super.onResume()
        hasResumed = false
        readEventListener?.onChapterStart(getCurrentChapterInfo())

        if(isVisiblePageNeedRefresh()){
            bookReader?.progressController?.currentPosition?.let {
                Logger.i(logTag, "onResume reLoadChapterContent ${it.chapterId}",true)
                bookReader?.readController?.reloadChapterContent(it.chapterId)
            }
        }

        val curState = ReaderModule.ttsService?.getPlayState() ?: TtsPlayState.IDLE
        Logger.i("ReaderActivity", "onResume curState:$curState", true)
        if(curState !=TtsPlayState.IDLE){
            ReaderModule.ttsService?.setAutoPlay(true)
            val convertProgressToPosition = if(hasPendingAttach && curState == TtsPlayState.PAUSED){
                Logger.i(logTag, "resume pause时tts处于暂停态，当前tts仍处于暂停态")
                null
            }else{
                ReaderModule.ttsService?.getReadProgress()?.let {
                    convertProgressToPosition(it)
                }
            }

            if (convertProgressToPosition != null) {
                val curReadBookId = viewModel.bookInfo.value?.id
                val curTtsBookId = ReaderModule.ttsService?.getBookInfo()?.id

                Logger.i("ReaderActivity", "onResume curReadBookId:$curReadBookId curTtsBookId:$curTtsBookId", true)
                if (curReadBookId == curTtsBookId) {
                    val curReadPosition = bookReader?.progressController?.currentPosition
                    val pointLocation =
                        bookReader?.floatingController?.getPointLocation(
                            curReadBookId.toString(),
                            convertProgressToPosition
                        )
                    //当前正在阅读的进度不在当前页，才发生跳转
                    val needJump = pointLocation != IPageUnderLiner.PointLocation.IN_PAGE
                    Logger.i("ReaderActivity", "onResume needJump:$needJump curReadPosition:$curReadPosition it:$convertProgressToPosition ", true)

                    if (needJump) {
                        Logger.i("ReaderActivity", "onResume goToPosition:$convertProgressToPosition", true)
                        bookReader?.progressController?.goToPosition(convertProgressToPosition)
                    }
                }
            }

            if (isBrowseLocked) {
                viewModel.loading.postValue(true)
            } else {
                rootLayout?.postDelayed({ this.notifyPageRefresh(this) } ,1000)
            }
        }

        if(viewModel.startParams?.browseMode == true && !isBrowseLocked) {
            ReaderToast.makeTextWithMessage(this,"此模式下不影响云端进度",Toast.LENGTH_SHORT).show()
        }
        val themeId = viewModel.theme.value?.id
        val defThemeId = ReaderConfig.readerTheme.id
        if (themeId == null || themeId != defThemeId) {
            viewModel.theme.postValue(ReaderConfig.readerTheme)
        }

        viewModel.fetchAdConfig(intArrayOf(161003 ,161002))
    }



    /**
     * Saves the position under CHANNEL_TAG and whether panel 3 shows.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        Logger.i(logTag, "onSaveInstanceState",true)
        val pos = bookReader?.progressController?.currentPosition;
        outState.putParcelable(CHANNEL_TAG, pos)

        val isShowingSetting = readPageMenu?.isMenuViewShowing(3) == true
        outState.putBoolean(SAVED_BUNDLE_KEY_SHOW_SETTING, isShowingSetting)
    }


    /**
     * 刷新段尾条评坑位
     * @param mType 为true时刷新段尾条内容数据，为false时调用setUnderLineChapter重新固定段尾条坑位。
     */
    fun reLoadParaBubble(chapter : Long?, mType:Boolean) {

        if(mType){
            viewModel.refreshParaEndBubble(chapter)
        }else{
            bookReader?.floatingController?.setUnderLineChapter(chapter)
        }
    }


    /**
     * Scroll mode recomputes through updateBookmarkIcon. Paging mode clears bookMark and hides the
     * icon when the offset lies in [start line's chapterEndLong, end line's chapterEndOffset).
     */
    fun reloadBookMark(iOffset: Long){
        val startChapterInPage = bookReader?.viewController?.getPageStartLine()
        val endChapterInPage = bookReader?.viewController?.getPageEndLine()
        val smoothScrollEnable = ReaderConfig.flipMode.value ==  FlipMode.SLIDE_UPDOWN.value
        if(smoothScrollEnable){
            updateBookmarkIcon()
        }else{
            val offsetInPageStart = startChapterInPage?.chapterEndLong ?: 0L
            val offsetInPageEnd = endChapterInPage?.chapterEndOffset ?: 0L
            val curOffset = iOffset

            if(curOffset in offsetInPageStart until offsetInPageEnd){
                setMBookMark(null)
                bookMarkIcon?.visibility = View.GONE
            }
        }
    }


    /**
     * Visible to Java as setBookMarkModel; sets bookMark, not mBookMark.
     */
    @JvmName("setBookMarkModel")
    fun setMBookMark(bookMark: BookMarkModel?) {
        this.bookMark = bookMark
    }


    /**
     * Opening the menu also saves progress; menuVisible feeds handleAutoReadState.
     */
    fun toggleMenu() {
        if (getReadMenuView().showing) {
            getReadMenuView().hide()
            viewModel.menuVisible.postValue(false)
        } else {
            getReadMenuView().showReadBar()
            saveLastReadPosition()
            viewModel.menuVisible.postValue(true)
        }
    }

    /**
     * Reports the interaction to SilentCallMonitor before the default handling.
     */
    override fun onUserInteraction() {
        SilentCallMonitor.onUserInteraction();
        super.onUserInteraction()
    }


    /**
     * Shows a progress dialog with the given text.
     */
    override fun showProgress(@StringRes stringId: Int) {
        ProgressDialogHelper.show(this, stringId)
    }

}
