package com.xx.reader.read.ui

import android.content.DialogInterface
import android.view.View
import androidx.annotation.MainThread
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.Init
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.ActivityRepeatManager
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.bean.BookCloudProgressInfo
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.PageConfig
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.db.bookmark.BookMarkListManager
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.internal.XXBookMarkLineManager
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.internal.turnpage.ClickRegionTypeDecider
import com.xx.reader.read.ui.ad.XXReadPageAdDialog
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.autoread.AutoReadRuleImpl
import com.xx.reader.read.ui.autoread.AutoReadUIHelper
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.xx.reader.read.ui.line.endpage.BookEndPageLineInfo
import com.xx.reader.read.ui.line.endpage.XxEndPagePagerSnapHelper
import com.xx.reader.read.ui.menu.ReadPageMenu
import com.xx.reader.read.ui.view.ReadPageRootLayout
import com.xx.reader.reader.api.StartParams
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.callback.ILineInserter
import com.ixlefen.reader.framework.callback.IOnPageChangeListener
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.style.ReaderStyle
import com.ixlefen.reader.framework.style.TypeAreaSize
import com.ixlefen.reader.framework.view.OnSizeChangedListener

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit,
    BuffLoadListener {

    private val logTag: String = TagPrefix.tagPrefix() + "ReaderActivity"

    private var rootLayout: ReadPageRootLayout? = null

    private var bookMarkIcon: View? = null
    private var bookMarkTipView: View? = null
    private var isAnimEnded: Boolean = false
    private var hasPendingMenu: Boolean = false
    private var readPageMenu: ReadPageMenu? = null
    private var readEventListener: ReadEventListener? = null
    private var hasResumed: Boolean = false
    private var isFirstLoad: Boolean = false
    private var startParams: StartParams? = null

    private var autoReadUIHelper: AutoReadUIHelper? = null

    private var endPageSnapHelper: XxEndPagePagerSnapHelper? = null
    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null
    private var bookReader: YWBookReader? = null
    private var isReaderReady: Boolean = false
    private var adDialog: XXReadPageAdDialog? = null
    private var recyclerView: RecyclerView? = null
    private var pendingTask: Runnable? = null
    var mBookMark: BookMarkModel? = null
    private val chapterManager: XXTxtChapterManager = XXTxtChapterManager()
    private var skipChapterAdRefresh: Boolean = false

    private val readLineInfoClickListener = ReadLineInfoClickListener(this)

    private val authorWordsSrcManager: AuthorWordsSrcManager by lazy {
        AuthorWordsSrcManager(this@ReaderActivity)
    }

    private val bookMarkLineManager: XXBookMarkLineManager by lazy {
        XXBookMarkLineManager()
    }

    private val clickRegionTypeDecider: ClickRegionTypeDecider by lazy {
        ClickRegionTypeDecider(this@ReaderActivity)
    }

    /**
     * Must run on the main thread because every branch drives reader views directly. A null or
     * unlisted config does nothing.
     */
    @MainThread
    private fun applyPageConfig(pageConfig: PageConfig?) {
        when (pageConfig) {
            PageConfig.TEXT_SIZE -> bookReader?.styleController?.changeTextSize()
            PageConfig.TEXT_PADDING -> bookReader?.styleController?.changePadding()
            PageConfig.LINE_HEIGHT -> bookReader?.styleController?.changeMultiplier()
            // The multiplier is applied before the indent is changed, so the indent change works
            // on the current line multiplier.
            PageConfig.TEXT_INDENT -> {
                bookReader?.styleController?.applyMultiplier()
                bookReader?.styleController?.changeIndent()
            }

            // A channel or layout change reloads the whole content instead of restyling the
            // current pages.
            PageConfig.CHANNEL_CHANGE,
            PageConfig.LAYOUT_MODE -> bookReader?.readController?.reload()

            // Leaving auto read before the theme refresh ends auto scrolling first and tells the
            // user with a toast.
            PageConfig.THEME -> {
                if (autoReadHelper.isAutoReadActive) {
                    ReaderToast.makeTextWithMessage(this@ReaderActivity, "已退出自动阅读", 0).show()
                    viewModel.autoReadAction.value = AutoReadAction.CLOSE
                }
                bookReader?.viewController?.refreshTheme()
                removeFloatingLayout()
            }

            PageConfig.LINE_SPACE -> bookReader?.floatingController?.clearUnderLine()
            else -> {}
        }
    }

    /**
     * A jump is posted only when the cloud progress has both a ccid and an offset. The button
     * click is tracked either way.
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

    private fun observeBookInfo2() {
        val activity = this

        viewModel.bookInfo.observe(activity) { bookInfo ->
            activity.updateBookshelfState(activity, bookInfo)
        }
    }

    private fun notifyPageRefresh(activity: ReaderActivity) {
        activity.viewModel.loading.postValue(true)
    }

    private fun resumeAutoRead(activity: ReaderActivity) {
        activity.viewModel.autoReadAction.value = AutoReadAction.RESUME
    }

    private fun updateBookshelfState(activity: ReaderActivity, bookInfo: BookInfo?) {
        // 根据书籍是否在书架上设置
        activity.chapterFormatInterceptor?.setChapterOverEnabled(
            YWRouter.getProvider(IBookshelfApi::class.java)
                ?.isBookOnShelf(bookInfo?.id.toString()) == true
        )
    }

    private fun createSizeChangedListener(): OnSizeChangedListener {
        val activity = this
        return OnSizeChangedListener { w, h, oldw, oldh ->
            handleSizeChanged(activity, w, h, oldw, oldh)
        }
    }

    /**
     * The cloud progress is reset before observing because LiveData hands its current value to a
     * new observer. Clearing it keeps a stale value from reopening the dialog, since a null value
     * shows nothing.
     */
    private fun observeCloudProgress() {
        val activity = this
        activity.viewModel.cloudProgress.value = null
        activity.viewModel.cloudProgress.observe(activity) { info ->
            activity.showCloudProgressDialog(activity, info)
        }
    }

    private fun handleSizeChanged(
        activity: ReaderActivity,
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int
    ) {
        // Global screen and read-view sizes are written only before the first resume. Later size
        // changes only update the header mask.
        if (!activity.hasResumed) {
            CommonConstant.screenWidth = w
            CommonConstant.screenHeight = h
            CommonConstant.readViewWidth = w
            CommonConstant.readViewHeight = h
            Logger.i(activity.logTag, "OnSizeChangedListener,w:$w,h:$h")

            val style: ReaderStyle? = activity.bookReader?.readerStyle
            val pageSize: TypeAreaSize? =
                if (activity.bookReader == null || style == null) null else style.typeAreaSize

            if (pageSize != null) {
                val provider = activity.readConfigAdapter.layoutParamsProvider
                // The type area is switched only when it differs from the layout size and the page
                // size is valid, so an unchanged size does not trigger a relayout.
                if ((pageSize.width != provider.layoutWidth
                            || pageSize.height != provider.layoutHeight)
                    && activity.hasValidPageSize()
                ) {
                    Logger.d(activity.logTag, "switchTypeAreaSize ", true)
                    activity.bookReader?.styleController?.switchTypeAreaSize()
                }
            }
        }

        // The header mask height is reapplied on every size change, whether or not the activity
        // has resumed.
        val d1 = activity.readConfigAdapter.layoutParamsProvider.titleOffset

        Logger.i(activity.logTag, "headerMaskHeight:$d1", true)
        activity.bookReader?.viewController?.setHeaderMaskHeight(d1)
    }

    /**
     * The helper is created on the first read, and the same instance is returned after that.
     */
    private val autoReadHelper: AutoReadUIHelper
        get() {
            if (autoReadUIHelper == null) {
                autoReadUIHelper = AutoReadUIHelper(this@ReaderActivity)
            }
            return autoReadUIHelper!!
        }

    private fun showCloudProgressDialog(activity: ReaderActivity, info: BookCloudProgressInfo?) {
        if (info != null) {
            activity.showFragmentDialog(300002)
        }
    }

    private fun setPageSyncPaused(z: Boolean) {
        isFirstLoad = z
    }

    private val autoReadRule: AutoReadRuleImpl by lazy {
        AutoReadRuleImpl(this@ReaderActivity)
    }

    private fun observeProgressRatio() {
        val activity = this
        activity.viewModel.fontSize.observe(activity) { f: Float? ->
            activity.onFloatValueChanged(
                activity,
                f
            )
        }
    }

    private fun createPageChangeListener(): IOnPageChangeListener {
        return object : IOnPageChangeListener {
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
                // Chapter data, ad config and post lines are refreshed only when the turn crosses
                // into another chapter, not on every page.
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
                    // When skipChapterAdRefresh is set, the ad config for 161004 is not refreshed
                    // on a chapter change.
                    if (!skipChapterAdRefresh) {
                        viewModel.setInitialized(false)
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
                // An empty page, or one whose first line is not an end-page line, turns snapping
                // off. This keeps snapping limited to the book end page.
                if (page != null && page.lineCount > 0) {
                    // 获取页面的第一个行信息
                    val firstLine = page.getLineInfo(0)
                    if (firstLine != null && firstLine.lineType == 1006 && firstLine is BookEndPageLineInfo) {
                        // 是末页
                        endPageSnapHelper?.setSnapEnabled(true)
                        showBookEndPage(firstLine)
                    } else {
                        endPageSnapHelper?.setSnapEnabled(false)
                    }
                } else {
                    endPageSnapHelper?.setSnapEnabled(false)
                }

                // In vertical slide mode the icon is handled by updateBookmarkIcon. Other modes
                // look up the chapter's marks here.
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
                        // The tip view is hidden after every page turn, whether or not a mark was
                        // found.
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

            override fun onChapterEndPage() {
                // 章末页回调
                Logger.i(logTag, "onChapterEndPage invoked.")
                // When the book or position is unknown, the stat is still sent with an empty book
                // id and chapter id 0.
                val bookId = viewModel.bookInfo.value?.id ?: ""
                val chapterId = bookReader?.progressController?.currentPosition?.chapterId ?: 0L
                val zoneParam = RDMStatMapUtil.getZeroParams().apply {
                    put("dt", "button")
                    put("pdid", "new_read_page")
                    val descriptionJson = StatisticsUtils.getX5OfChapterEnd(bookId.toString(), chapterId)
                    put("x5", descriptionJson)
                }
                RDM.stat("event_A124", zoneParam, Init.applicationContext)
            }

            override fun onBookFirstPage() {
                // 书首
                Logger.i(logTag, "onBookFirstPage invoked.")
            }

            override fun onBeforeTurnPage(
                next: Boolean,
                oldPage: ReadPageInfo<*>,
                newPage: ReadPageInfo<*>
            ) {

                Logger.i(logTag, "onBeforeTurnPage invoked. next $next")
                // Page changes count toward the auto read rule only while auto read is active and
                // not paused.
                if (autoReadHelper.isAutoReadActive && !autoReadHelper.isAutoReadPaused) {
                    autoReadRule.onPageChanged(next, oldPage, newPage)
                }
            }

            override fun onBookEndPage() {
                // 书末页
                Logger.i(logTag, "onBookEndPage invoked.")
            }

            override fun onPageChanged(
                info: ReadPageInfo<*>?,
                pageInfo: ReadPageInfo<*>
            ) {
                // The chapter is looked up before it is marked current. The looked-up info, which
                // may be null, is what gets posted.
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

                // The chase-update upload is sent only when the page change crosses a
                // floating-line boundary.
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
                var isCrossingFloatingLine = false
                val currentPageIdx = oldPage.pageIndex.pageIndexInBuff
                // With no previous page info the previous index counts as 0, so only a current
                // index of 1 can qualify.
                val lastPageIdx = if (info == null || info.pageIndex == null) {
                    0
                } else {
                    info.pageIndex.pageIndexInBuff
                }
                // Example: the previous page is at index 3 and the current page at index 4. If the
                // current page ends with a floating line but does not start with one, this counts
                // as a crossing.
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

            override fun checkModifyPage(
                info: ReadPageInfo<*>?,
                inserter: ILineInserter?
            ): Boolean {
                Logger.i(logTag, "checkModifyPage invoked.")
                // Always returns false, so pages are never modified through the inserter here.
                return false
            }
        }
    }

    private var isAutoReading: Boolean = false

    private fun onFloatValueChanged(activity: ReaderActivity, f: Float?) {
        activity.updateFontSize(f)
    }

    private fun preloadAuthorIconDrawable() {
        // Without book info there is no author icon to preload, so nothing is requested.
        val bookInfo = viewModel.bookInfo.value ?: return
        YWImageLoader.preloadImage(
            this,
            bookInfo.authoricon,
            YWImageOptionUtil.getInstance().defaultAvatarCachedConfig(),
            PreloadAuthorIconDrawableListener(bookInfo, this)
        )
    }

    private fun observeChapterData() {
        val activity = this
        activity.viewModel.chapterOverInfo.observe(
            activity
        ) { chapterOverInfo ->
            activity.onChapterOverInfoChanged(
                activity,
                chapterOverInfo
            )
        }
        activity.viewModel.bookRoles.observe(
            activity
        ) { bookRolesInfo ->
            activity.onBookRoleInfoChanged(
                activity,
                bookRolesInfo
            )
        }
        activity.viewModel.chapterEndRecommend.observe(
            activity
        ) { chapterEndRecommendInfo ->
            activity.onChapterEndRecommendChanged(
                activity,
                chapterEndRecommendInfo
            )
        }
    }

    private fun observeTtsState(position: QTextPosition?) {
        val activity = this
        viewModel.isTtsPlaying.observe(activity) { b ->
            activity.onTtsStateChanged(activity, b)
        }
    }

    private val ttsStateObserver = TtsStateObserver(this)

}
