package com.xx.reader.read.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.widget.ActivityRepeatManager
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.tts.TtsPlayState
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.Utils
import com.xx.reader.read.config.ReadPageConfigLiveData
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.db.bookmark.BookMarkListManager
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.internal.turnpage.ITurnPageEventListener
import com.xx.reader.read.internal.turnpage.TurnPageConfiguration
import com.xx.reader.read.ui.ad.XXReadPageAdDialog
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.autoread.AutoReadTipView
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.xx.reader.read.ui.line.endpage.BookEndPageLineInfo
import com.xx.reader.read.ui.line.endpage.XxEndPagePagerSnapHelper
import com.xx.reader.read.ui.menu.ReadPageMenu
import com.xx.reader.read.ui.paraend.RoleParaEndTipHelper
import com.xx.reader.read.ui.view.ReadAwardTopBarView
import com.xx.reader.read.ui.view.SubmenuSettingView
import com.xx.reader.reader.api.StartParams
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.engine.repage.remove.LineTypeRemoveAction
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit,
    BuffLoadListener {
    private val logTag = TagPrefix.prefix + "ReaderActivity"

    /**
     * Created on first access and held by the activity's ViewModelStore, so the same instance
     * survives configuration changes.
     */
    internal val viewModel: ReaderViewModel by lazy {
        ViewModelProvider(this).get(ReaderViewModel::class.java)
    }

    private var readPageMenu: ReadPageMenu? = null
    private var readEventListener: ReadEventListener? = null
    private var hasResumed = false
    private var isFirstLoad = false
    private var startParams: StartParams? = null

    private var bookReader: YWBookReader? = null

    private var adDialog: XXReadPageAdDialog? = null
    private var recyclerView: RecyclerView? = null
    private var pendingRunnable: Runnable? = null

    private var bookMark: BookMarkModel? = null
    internal var bookMarkIcon: View? = null
    internal var bookMarkTipView: View? = null

    private val turnPageConfiguration: TurnPageConfiguration by lazy { TurnPageConfiguration(this) }

    private var isAnimEnded = false
    private var isAnimRunning = false
    private var hasPendingMenu = false

    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null
    private var roleParaEndTipHelper: RoleParaEndTipHelper? = null
    private var endPageSnapHelper: XxEndPagePagerSnapHelper? = null
    private var isConfigObserverRegistered = false

    /**
     * Progress is not saved while TTS is playing this same book, in browse mode, or when the
     * reader, current position or chapter info is missing.
     */
    private fun saveLastReadPosition() {
        val bookInfo = viewModel.bookInfo.value
        val ttsService = ReaderModule.ttsService
        if (ttsService?.bookInfo != null && ttsService.bookInfo?.id == bookInfo?.id &&
            ttsService.playState == TtsPlayState.PLAYING) {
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

        // A position on the book-end layer is not saved as is. Under auto read or effective flip
        // mode 6 it is moved to the start of the chapter's second-to-last page. With pages
        // starting at 0, 1200 and 2400, the saved offset is 1200.
        if (TextUtils.equals(specialAnchor, "BookEndPageLayer")) {
            val isAuto = autoReadHelper.isAutoReadActive()
            val readerSetting = bookReader?.readerSetting
            val isBookEnd = readerSetting?.effectiveFlipMode == 6

            val endOffset = if (isAuto || isBookEnd) {
                // the end page takes the start of the chapter's second-to-last page
                val pageInfos = bookReader?.viewController?.getPageInfoList(qTextPosition.chapterId)
                // With fewer than two pages there is no second-to-last page, so the current offset
                // is kept.
                if (pageInfos != null && pageInfos.size >= 2) {
                    pageInfos[pageInfos.size - 2].absStart.toInt()
                } else {
                    qTextPosition.chapterOffset.toInt()
                }
            } else {
                qTextPosition.chapterOffset.toInt()
            }

            chapterOffset = endOffset
            // The anchor is cleared so the saved progress is only the chapter offset computed
            // above.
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

    private fun observeChapterList() {
        viewModel.chapterListLiveData.observe(this) {
            ensureReloadChapter()
        }
    }

    /**
     * postValue delivers on the main thread later, so this may run off the main thread. A missing
     * ad service counts as not ready.
     */
    private fun setHeadViewAdShows() {
        val bookAdConfigBean = viewModel.findAdConfig(161002, false)
        val isAdReady = ReaderModule.bookAdvService?.canShowAd(bookAdConfigBean) ?: false

        Logger.i(logTag, "[setHeadViewAdShows] isShowHeadAd = $isAdReady", true)
        viewModel.highlightEnabled.postValue(isAdReady)
    }

    /**
     * This reloads the chapter at the current position. With no position, nothing is reloaded.
     */
    private fun ensureReloadChapter() {
        val qTextPosition: QTextPosition? = bookReader?.progressController?.currentPosition
        qTextPosition?.let {
            bookReader?.readController?.reloadChapterContent(it.chapterId)
        }
    }

    /**
     * A null or empty title shows no bar. The bar is added over android.R.id.content, above the
     * whole window content.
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
     * The icon is hidden on every call. Only the tip view is shown again here, and only when a
     * mark is found.
     */
    private fun updateBookmarkIcon() {
        this.bookMarkIcon?.visibility = View.GONE
        val pageInfoB = bookReader?.viewController?.firstLineInfo
        val pageInfoA = bookReader?.viewController?.lastLineInfo

        // With a first line whose lineIndex is neither 1 nor 2 (or no first line) and no last
        // line, there is nothing to match, so any mark is cleared.
        if (pageInfoB?.lineIndex != 1 && pageInfoB?.lineIndex != 2 && pageInfoA == null) {
            this.bookMark = null
            this.bookMarkTipView?.visibility = View.GONE
            return
        }

        // The page lies within one marksByChapter key. A mark matches if currentEnd <= position <
        // nextEnd. With 100 and 250, a mark at 249 matches and one at 250 does not. The first
        // match in list order wins.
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

        // The page spans two keys. Marks after currentEnd in the first key are checked first, then
        // marks before nextEnd in the second key.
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

    private fun restoreReadMenu(savedInstanceState: Bundle?) {
        // The bundle is null on a fresh start. A missing key reads as false, so the panel stays
        // closed.
        if (savedInstanceState == null) {
            return
        }
        val isMenuVisible = savedInstanceState.getBoolean(SAVED_BUNDLE_KEY_SHOW_SETTING)
        if (isMenuVisible) {
            readMenuView.showSettingPanel()
        }
    }

    private fun bindStatisticsSet(bookId: Long?) {
        StatisticsBinder.bindActivityPage(this) { dataSet ->
            fillStatisticsSet(bookId, dataSet)
        }
    }

    private fun fillStatisticsSet(bookId: Long?, dataSet: DataSet?) {
        dataSet?.put("pdid", "new_read_page")
        dataSet?.put("x2", "0")

        // A null bookId reaches getX5bid as the text "null".
        val bookIdJson = StatisticsUtils.getX5bid(bookId.toString())
        dataSet?.put("x5", bookIdJson)
    }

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
     * This only reports when a next page exists and the page's last line does not have lineIndex
     * 1.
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
            // Lines are scanned from last to first without stopping. Every line with lineIndex
            // 1000 sends its own event_A127, so a page with two such lines reports twice.
            for (i in lineCount - 1 downTo 0) {
                val line = pageLines[i]
                if (line.lineIndex == 1000) {
                    val params = RDMStatMapUtil.defaultParams()

                    params["dt"] = "button"
                    params["pdid"] = "new_read_page"
                    params["did"] = ""
                    val bookIdBean = StatisticsUtils.getX5OfChapterEnd(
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
     * The tip is scheduled when a flip starts and cancelled when it ends or is cancelled.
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
     * Each call adds a new observer to the LiveData returned by refreshChapterInfoList, tied to
     * this activity's lifecycle.
     */
    private fun observeBookEndPage(bookEndLayer: BookEndPageLineInfo) {
        Logger.i(logTag, "hitBookEndPage invoked.", true)
        bookEndLayer.showLoading()
        viewModel.refreshChapterInfoList()
            .observe(this) { chapterInfos ->
                bookEndLayer.hideLoading()
                val oldList = viewModel.chapterList

                // This acts only when the refreshed list is strictly longer. A null old list
                // counts as size 0, so any non-empty new list qualifies.
                if (chapterInfos != null && chapterInfos.size > (oldList?.size ?: 0)) {
                    Logger.i(
                        logTag,
                        "hitBookEndPage invoked. new chapter list size = " + chapterInfos.size + " old chapter list size = " + oldList?.size,
                        true
                    )
                    val currentId = bookEndLayer.chapterId

                    val nextChapter = Utils.findNextChapter(chapterInfos, currentId)

                    // The chapter list is replaced before the reload so the reload sees the new
                    // chapters.
                    chapterManager.chapterInfos = chapterInfos

                    // Lines of type 1006 are removed from the current chapter only when the next
                    // entry is a CHAPTER. Other entry types leave the end page as it is.
                    if (nextChapter != null && nextChapter.type == ChapterInfo.Type.CHAPTER.value) {
                        Logger.i(logTag, "hitBookEndPage invoked. reLoadChapterContent.", true)
                        val removeLineType = ArrayList<LineTypeRemoveAction>().apply {
                            add(LineTypeRemoveAction(1006, 0))
                        }

                        bookReader?.readController?.removeLines(currentId, removeLineType)

                        // If the next chapter has no ccid, the current chapter is reloaded
                        // instead.
                        val cdid = nextChapter.ccid ?: currentId

                        bookReader?.readController?.reloadChapterContent(cdid)
                    }
                }
            }
    }

    private fun initAutoReadTip() {
        autoReadHelper.attachView(findViewById<View>(R.id.xx_reader_autoReadTip) as AutoReadTipView)

        viewModel.autoReadAction.observe(this) { action ->
            onAutoReadAction(action)
        }

        viewModel.menuVisible.observe(this) { visible ->
            handleAutoReadState(visible)
        }
    }

    private fun onAutoReadAction(action: AutoReadAction?) {
        when (action) {
            AutoReadAction.START -> {
                // START is ignored unless autoReadRule allows it. A null action falls through to
                // the empty branch.
                if (autoReadRule.canStart()) {
                    autoReadRule.onStart()
                    autoReadHelper.startAutoReadUI()
                }
            }

            AutoReadAction.STOP -> {
                autoReadHelper.closeAutoRead()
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

    private fun registerConfigObservers() {
        val liveData = ReadPageConfigLiveData.instance
        // observeForever is not bound to this activity's lifecycle. The flag records that a
        // matching removal is needed.
        liveData.observeForever(configObserver)
        liveData.bindPageConfig(viewModel.pageConfig, configTag)
        liveData.bindTheme(viewModel.theme, configTag)
        liveData.bindBubbleVisible(viewModel.bubbleVisible, configTag)
        liveData.bindFontLoaded(viewModel.fontLoaded, configTag)
        liveData.bindTtsPlaying(viewModel.ttsPlaying, configTag)
        liveData.bindFontSize(viewModel.fontSize, configTag)
        isConfigObserverRegistered = true
    }

    private fun refreshSubmenuSetting() {
        viewModel.theme.postValue(ReaderConfig.readerTheme)
        // The theme list is only refreshed when menu view 3 is a SubmenuSettingView. Otherwise
        // only the theme value is posted.
        val settingView = readPageMenu?.getMenuView(3)
        if (settingView is SubmenuSettingView) {
            settingView.updateThemeList()
            settingView.refreshThemeViews()
            applyStatusBarStyle()
        }
    }

    private fun observeReaderLiveData() {
        viewModel.pageConfig.observe(this) { config ->
            onPageConfigChanged(config)
        }

        viewModel.signal.observe(this) { signal ->
            refreshOnEvent(signal)
        }

        viewModel.theme.observe(this) { theme ->
            onThemeChanged(theme)
        }
    }
}
