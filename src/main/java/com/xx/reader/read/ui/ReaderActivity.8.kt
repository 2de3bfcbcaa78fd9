package com.xx.reader.read.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Paint
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.monitor.ActivityLeakSolution
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.ActivityRepeatManager
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.tts.ITtsStateObserver
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.R
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.ui.ad.XXReadPageAdDialog
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.xx.reader.read.ui.line.endpage.XxEndPagePagerSnapHelper
import com.xx.reader.read.ui.menu.ReadPageMenu
import com.xx.reader.read.ui.paraend.RoleParaEndTipHelper
import com.xx.reader.read.ui.view.ReadPageRootLayout
import com.xx.reader.reader.api.StartParams
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit, BuffLoadListener {

    companion object {
        private lateinit var CLASS_TAG: String
        private lateinit var SAVED_POSITION_KEY: String
    }

    private var rootLayout: ReadPageRootLayout? = null
    internal var lrBookMarkView: View? = null
    internal var tbBookMarkView: View? = null
    private var isViewReady = false
    private var isPageReady = false
    private var readPageMenu: ReadPageMenu? = null
    private var readEventListener: ReadEventListener? = null
    private var lastChapterId = 0L
    private var hasResumed = false
    private var isFirstLoad = false
    private var isSettingChanged = false
    private var exitCallback: Runnable? = null
    private var isStateRestored = false
    private var startParams: StartParams? = null
    private var roleParaEndTipHelper: RoleParaEndTipHelper? = null
    private var isBrowseLocked = false
    private var endPageSnapHelper: XxEndPagePagerSnapHelper? = null
    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null
    private var mBookReader: YWBookReader? = null
    private var hasPendingAttach = false
    private var isChapterReady = false
    private var adDialog: XXReadPageAdDialog? = null
    private var pendingRunnable: Runnable? = null

    var mBookMark: BookMarkModel? = null
        private set

    private val logTag: String = TagPrefix.prefix + "ReaderActivity"
    private val viewModelLazy: Lazy<*>
    private val mChapterManager: XXTxtChapterManager // TXT数据管理器
    private val readConfigAdapterLazy: Lazy<*>
    private val readLineInfoClickListener: ParaEndClickListener
    private val autoReadHelperLazy: Lazy<*>
    private val bookMarkLineManagerLazy: Lazy<*>
    private val clickRegionDeciderLazy: Lazy<*>
    private val pageGenerationListenerLazy: Lazy<*>
    private val pageChangeListenerLazy: Lazy<*>
    private val gestureInterceptors: ArrayList<IGestureInterceptor> = ArrayList()
    private var loginReceiver: BroadcastReceiver
    private val pageName: String

    /**
     * key 为章节id
     */
    private val mediaRefreshTimes: MutableMap<Long, Long> = HashMap()
    private val ttsStateObserver: ITtsStateObserver

    /**
     * Leaving the reader goes through these steps in order. An exit ad comes first. Otherwise a
     * stay under 30 s, or a book already on the shelf, finishes at once. Anything else pauses
     * auto-read and shows dialog 300001, whose callback resumes auto-read. The runnable is stored
     * first so finish() runs it whichever path finishes.
     */
    fun exitReader(runnable: Runnable? = null) {
        exitCallback = runnable
        // lastChapterId holds the System.currentTimeMillis() taken in onCreate, so diff is the
        // time spent in this reader. For example, leaving 25 000 ms after opening is under 30 000,
        // so the reader simply finishes.
        val diff = System.currentTimeMillis() - lastChapterId
        // 触发广告位
        if (getViewModel().checkShowReadAd(161003, false)) {
            // 要展示广告
            Logger.d(logTag, "exitReader 需要展示广告", true)
            val missionAdConfig = getViewModel().findAdConfig(161003, false)
            val mission = missionAdConfig?.extInfo?.mission
            // A mission ad is opened instead of the dialog. The dialog is created once and reused,
            // and show() is skipped while it is showing, so repeated back presses don't stack it.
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
            // Returning here keeps the reader open, and exitCallback waits for whichever finish()
            // comes later.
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
                // An unknown book id or a missing bookshelf provider does not finish here; it
                // falls through to the dialog.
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
     * exitCallback runs after every finish, not only the ones reached from exitReader.
     */
    override fun finish() {
        super.finish()
        exitCallback?.run()
    }

    /**
     * ActivityRepeatManager gets 2 as the limit, with instances told apart by getSignOfUniqueness.
     * That is the book id, or null without start params.
     */
    override fun getMaxRepeatTimes(): Int? = 2

    /**
     * The menu is built and attached only once, full screen and hidden, and later calls return the
     * same instance. onKeyDown calls this on every key, so it must never add a second menu.
     */
    internal fun getReadMenuView(): ReadPageMenu {
        if (readPageMenu == null) {
            readPageMenu = ReadPageMenu(this)
            readPageMenu!!.onBookMarkListener = object : OnBookMarkListener {
                override fun onDeleteBookMark() {
                    // In SLIDE_UPDOWN mode the mark is also drawn by lrBookMarkView and
                    // tbBookMarkView, so success hides them too. Both branches do nothing without
                    // a bookmark id, and a network error keeps mBookMark.
                    if (ReaderConfig.flipMode.value == FlipMode.SLIDE_UPDOWN.value) {
                        val markId = mBookMark?.bookmarkId ?: return
                        ReaderModule.contentService?.cancelSubscribe(markId, object : ICshResultCallback {
                            override fun onConnectionError(errorCode: Int) {
                                showShortToast(R.string.network_error_text)
                            }

                            override fun onConnectionSuccess() {
                                readPageMenu?.setBookMarkSelect(false)
                                mBookMark = null
                                lrBookMarkView?.visibility = View.GONE
                                tbBookMarkView?.visibility = View.GONE
                                showShortToast(R.string.bookmark_canceled)
                            }
                        })
                    } else {
                        val markId = mBookMark?.bookmarkId ?: return
                        ReaderModule.contentService?.cancelSubscribe(markId, object : ICshResultCallback {
                            override fun onConnectionError(errorCode: Int) {
                                showShortToast(R.string.network_error_text)
                            }

                            override fun onConnectionSuccess() {
                                mBookMark = null
                                readPageMenu?.setBookMarkSelectStatus(null)
                                showShortToast(R.string.bookmark_canceled)
                            }
                        })
                    }
                }

                //书签点击事件
                override fun onBookMarkClick() {
                    val service = ReaderModule.accountService ?: return
                    if (!service.isBindPhone) {//未登录
                        // When no phone is bound, the bookmark is added after login only if the
                        // task reports 1; any other result drops it.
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
            // Hidden before it is attached, so it does not appear over the page.
            readPageMenu!!.hide()
            addContentView(
                readPageMenu,
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            )
            StatisticsBinder.bindStatistical(readPageMenu) { dataSet -> collectStatistics(this, dataSet) }
        }
        return readPageMenu!!
    }

    override fun getSignOfUniqueness(): String? = startParams?.bookId?.toString()

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        Logger.i(logTag, "onActivityResult,requestCode:$requestCode,resultCode:$resultCode", true)
        // Any exception while handling a result is printed and swallowed, so the reader stays
        // open.
        try {
            when (requestCode) {
                20001 -> {
                    // No reload while ChapterDownloadPurchaseFragment is attached.
                    if (supportFragmentManager.findFragmentByTag("ChapterDownloadPurchaseFragment") != null) {
                        Logger.i(logTag, "ChapterDownloadPurchaseFragment is showing.", true)
                        return
                    }
                    Logger.i(logTag, "充值完成刷新页面", true)
                    // 充值完成，刷新页面
                    val position = mBookReader?.progressController?.currentPosition
                    if (position != null) {
                        // Only the chapter at the current position is reloaded; with no reader or
                        // position nothing happens.
                        mBookReader?.readController?.reloadChapterContent(position.chapterId)
                    }
                }

                60001 ->
                    if (resultCode == Activity.RESULT_OK) {
                        val accountService = ReaderModule.accountService
                        // A refresh needs RESULT_OK, a bound phone and the extra set to true; a
                        // missing Intent skips it.
                        if (accountService != null && accountService.isBindPhone) {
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
                        // Missing extras fall back to defaults and the broadcast is still sent.
                        val cbid = data?.getStringExtra("cbid") ?: ""
                        sendRefreshMediaBroadcast(cbid, data?.getLongExtra("ccid", 0L) ?: 0L)
                    }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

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
     * Window flags and the stored theme are applied before super.onCreate and setContentView, so
     * the content view is inflated with them in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 隐藏系统状态栏
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        applyStoredTheme()

        startParams = intent.extras?.getSerializable("bundle_key_start_params") as StartParams?
        var position: QTextPosition? = null
        super.onCreate(savedInstanceState)

        // A saved position takes precedence: the book is reopened there instead of being opened
        // from the start params.
        if (savedInstanceState != null) {
            position = savedInstanceState.getParcelable(SAVED_POSITION_KEY)
        }
        setSwipeBackEnable(false)
        refreshBookshelf()
        CommonConstant.currentMode = CommonConstant.MODE_READER

        setContentView(R.layout.activity_reader)

        rootLayout = findViewById<View>(R.id.xx_reader_root_view) as ReadPageRootLayout?

        lrBookMarkView = findViewById(R.id.lr_bookmark_view)
        tbBookMarkView = findViewById(R.id.tb_bookmark_view)

        initReader()

        endPageSnapHelper = XxEndPagePagerSnapHelper()

        bindStatisticsSet(startParams?.bookId)

        // 打开书籍
        if (position != null) {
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
        observeCurrentChapter()
        observeChapterData()
        observeChapterRoleAudio()
        observePushDialog()
        observeReadState()
        initPageSettings()
        setKeepScreenOn(isSettingChanged)

        // Built here so the menu exists before restoreReadMenu reads the saved state.
        getReadMenuView()
        getViewModel().loadFontList()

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
        initReaderExtras()

        // Unregistered in onDestroy.
        ReaderModule.accountService?.registerLoginReceiver(this, loginReceiver)
        // Start of this reading session, used by exitReader for the 30-second rule.
        lastChapterId = System.currentTimeMillis()
        observeAutoBuyEvent()
        initParaEndTipHelper()

        ReaderModule.contentService?.removeMediaCache(startParams?.bookId?.toString())

        ReaderModule.miscService?.observeLifecycle(this, this)
        ReaderModule.miscService?.runOnVisible(this, ReadSettingHolder.theme.id) {
            getViewModel().theme.postValue(ReaderTheme.basic)
            ReaderConfig.readerTheme = ReaderTheme.basic
            ReaderModule.readBackgroundService?.setBackground(ReadSettingHolder.theme.id)
        }

        restoreReadMenu(savedInstanceState)

        syncServerMarks()
        syncServerBookMarks()
    }

    /**
     * The pending runnable is only removed when mHandler exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 清除未决任务
        pendingRunnable?.let { runnable ->
            mHandler?.let { handler ->
                handler.removeCallbacks(runnable)
                pendingRunnable = null
            }
        }
        ActivityLeakSolution.fixActivityLeak(this)
        releaseBookResources()
        roleParaEndTipHelper?.reset()
        roleParaEndTipHelper = null

        ReaderModule.ttsService?.removeStateObserver(ttsStateObserver)

        // The shared ReaderModule.bookReader is cleared and TTS stopped only while it still
        // belongs to this activity. A newer reader that has already replaced it keeps its engine
        // and playback.
        if (mBookReader == ReaderModule.bookReader) {
            // 只有原本的 ReaderModule 中的 ReadController 下的 Activity 被销毁时才做处理
            ReaderModule.ttsService?.stop()
            ReaderModule.bookReader = null
        }

        ReaderModule.ttsService?.removeStateObserver(ttsStateObserver)

        readEventListener?.onReadStop()
        ReaderModule.accountService?.unregisterLoginReceiver(this, loginReceiver)

        mBookReader?.release()
        mBookReader = null
    }

    /**
     * Runs for cached and network loads alike, so role audio and comments are refetched each time
     * a chapter loads.
     */
    override fun onGetChapterContentComplete(chapterId: Long, fromCache: Boolean) {
        getViewModel().fetchChapterRoleAudio(chapterId)

        getViewModel().fetchInteractiveComments(chapterId)
    }

    /**
     * Only a network load clears the chapter's media refresh record; cache hits keep it.
     */
    override fun onGetChapterContentSuccess(chapterId: Long, fromCache: Boolean) {
        if (!fromCache) {
            mediaRefreshTimes.remove(chapterId)
        }
    }

    /**
     * While TTS plays or a menu is open, every key except back gets default handling, so the
     * volume keys change the volume instead of turning pages. Back is always consumed: it first
     * hides a showing ReadingMoreSettingFragment, and otherwise goes through exitReader.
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
                // Volume keys turn pages only when isFirstLoad (copied from
                // ReaderConfig.isTurnByVolBtn) is set and auto-read is off. Otherwise they fall to
                // the default handling below.
                if (isFirstLoad
                    && !getAutoReadHelper().isAutoReading()
                ) {
                    val orientation = readConfigAdapter().layoutParamsProvider
                    if (orientation.overrideFlag) {
                        val paint = Paint()
                        // This text size is only an input to LayoutSetting.getLineSpacing; the
                        // Paint never draws.
                        paint.textSize =
                            ReadSettingHolder.pendingIndex.toFloat() // 该Paint用于计算段落间行距
                        val lineSpacing = LayoutSetting.getLineSpacing(paint).toInt()
                        // In scroll layout the view moves one screen height minus the title offset
                        // and one line spacing. For example, 1920 - 120 - 40 = 1760 px, which
                        // leaves one line spacing of overlap between screens.
                        val pixel = orientation.layoutHeight - orientation.titleOffset - lineSpacing
                        mBookReader?.viewController?.scrollUp(pixel)
                    } else {
                        mBookReader?.viewController?.previousPage()
                    }
                    return true
                }
            }

            event?.keyCode == KeyEvent.KEYCODE_VOLUME_DOWN -> {
                if (isFirstLoad
                    && !getAutoReadHelper().isAutoReading()
                ) {
                    val orientation = readConfigAdapter().layoutParamsProvider
                    if (orientation.overrideFlag) {
                        val paint = Paint()
                        paint.textSize =
                            ReadSettingHolder.pendingIndex.toFloat() // 该Paint用于计算段落间行距
                        val lineSpacing = LayoutSetting.getLineSpacing(paint).toInt()
                        val pixel = orientation.layoutHeight - orientation.titleOffset - lineSpacing
                        mBookReader?.viewController?.scrollDown(pixel)
                    } else {
                        mBookReader?.viewController?.nextPage()
                    }
                    return true
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * On N and later, pausing in multi-window mode leaves the activity visible, so hasResumed is
     * not set there.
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

        // Progress is saved on every pause, including the one before destruction.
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

    /**
     * onRestart follows only onStop, so isBrowseLocked marks a return after the activity was
     * hidden.
     */
    override fun onRestart() {
        super.onRestart()
        isBrowseLocked = true
    }
}
