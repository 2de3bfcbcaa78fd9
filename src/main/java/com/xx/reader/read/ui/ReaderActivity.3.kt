package com.xx.reader.read.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.UiThread
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ReaderToast
import com.qq.reader.widget.ActivityRepeatManager
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.TagPrefix
import com.xx.reader.read.bean.ParagraphHighlight
import com.xx.reader.read.config.PageConfig
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.internal.BuffLoadListener
import com.xx.reader.read.internal.OnlineFileProvider
import com.xx.reader.read.internal.ReadPagePrepareListener
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.internal.log.LogImpl
import com.xx.reader.read.ui.ad.XXReadPageAdDialog
import com.xx.reader.read.ui.commonpage.SpecialPageBuilder
import com.xx.reader.read.ui.commonpage.SpecialPageExListener
import com.xx.reader.read.ui.line.ChapterFormatInterceptor
import com.xx.reader.read.ui.line.endpage.XxEndPagePagerSnapHelper
import com.xx.reader.read.ui.menu.ReadPageMenu
import com.xx.reader.read.ui.paraend.RoleParaEndTipHelper
import com.xx.reader.read.ui.view.FooterView
import com.xx.reader.read.ui.view.HeaderView
import com.xx.reader.read.ui.view.ReadPageRootLayout
import com.xx.reader.reader.api.StartParams
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.controller.event.IGestureInterceptor
import com.ixlefen.reader.framework.view.BaseEngineView
import com.ixlefen.reader.framework.view.OnScrollListener
import com.ixlefen.reader.framework.view.OnSizeChangedListener
import com.ixlefen.reader.framework.view.headerfooter.IHeaderFooter
import com.ixlefen.reader.framework.view.headerfooter.IPageHeaderFooterFactory
import com.ixlefen.reader.framework.view.pageflip.OnFlipViewChangedListener
import java.lang.ref.WeakReference

class ReaderActivity : ReaderBaseActivity(), ActivityRepeatManager.IActivityRepeatLimit, BuffLoadListener {

    companion object {
        private val CHANNEL_TAG: String
        private val SAVED_BUNDLE_KEY_SHOW_SETTING: String

        private fun onPageConfigChanged(activity: ReaderActivity, pageConfig: PageConfig) {
            activity.applyPageConfig(pageConfig)
        }

        private fun onFirstLoadChanged(activity: ReaderActivity, firstLoad: Boolean) {
            Logger.i(activity.logTag, "OnDataActionCallback firstLoad invoked. $firstLoad", true)
            activity.isFirstLoad = firstLoad
        }

        private fun onThemeChanged(activity: ReaderActivity, theme: ReaderTheme?) {
            // A null theme leaves the current theme unchanged.
            var changeTheme = theme ?: return
            activity.changeTheme(changeTheme)
        }

        /**
         * Jumps to the anchor, or to the start when there is no anchor. An underline follows only
         * when there is an end position not before the start and paragraphIndex is 0 or less. A
         * missing book id or start position skips the jump as well.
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

            // The underline is added one second after the jump. Nothing is scheduled if rootLayout
            // is null.
            activity.rootLayout?.postDelayed({
                showParaHighlight(activity, bookId, startPosition, endPosition)
            }, 1000)
        }

        private fun showParaHighlight(
            activity: ReaderActivity,
            bookId: Long,
            startPosition: QTextPosition,
            endPosition: QTextPosition
        ) {
            // Auto-play is turned off while the underline is shown and turned back on by
            // clearParaHighlight two seconds later.
            ReaderModule.ttsService?.setAutoPlay(false)
            activity.bookReader?.floatingController?.addUnderline(
                bookId.toString(), startPosition, endPosition
            )
            activity.rootLayout?.postDelayed({
                clearParaHighlight(activity)
            }, 2000)
        }

        private fun clearParaHighlight(activity: ReaderActivity) {
            activity.bookReader?.floatingController?.clearUnderlines()
            ReaderModule.ttsService?.setAutoPlay(true)
        }

        private fun onExitAction(activity: ReaderActivity, exitAction: Int?) {
            // Only action 1 exits. Null and all other values are ignored.
            if (exitAction == 1) {
                activity.exitReader()
            }
        }

        private fun onBookCommentCountChanged(activity: ReaderActivity, postCount: Int?) {
            // A missing count is shown as 0.
            activity.readPageMenu?.setBookCommentCount(postCount ?: 0)
        }

        private fun refreshOnEvent(activity: ReaderActivity, eventObj: Any?) {
            activity.removeFloatingLayout()
        }

        private fun handleAutoReadState(activity: ReaderActivity, isChangeAutoRead: Boolean) {
            if (isChangeAutoRead) {
                activity.autoReadHelper.pauseAutoRead()
                return
            }
            // With no pending change, auto-read resumes only when the first visible page has kind
            // 3. Any other page, or no page at all, closes it.
            val pageInfo = activity.bookReader?.viewController?.pageInfoList?.firstOrNull()
            if (pageInfo != null && pageInfo.pageInfoExKind == 3) {
                activity.autoReadHelper.resumeAutoRead()
            } else {
                activity.autoReadHelper.closeAutoRead()
            }
        }
    }

    /**
     * Wraps the listener in a WeakReference, so the view controller holds it only weakly. Once the
     * listener has been collected, size changes are dropped without error.
     */
    private class OnSizeChangedListenerRef(listener: OnSizeChangedListener) :
        OnSizeChangedListener {

        private var listenerRef = WeakReference<OnSizeChangedListener>(listener)

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            listenerRef.get()?.onSizeChanged(w, h, oldw, oldh)
        }
    }

    private val logTag = TagPrefix.prefix + "ReaderActivity"

    private val chapterManager = XXTxtChapterManager(this)

    private var isChangeAutoRead = false
    private val gestureInterceptors = ArrayList<IGestureInterceptor>()
    private val readLineInfoClickListener = ReadLineInfoClickListener(this)
    private var roleParaEndTipHelper: RoleParaEndTipHelper? = null
    private var endPageSnapHelper: XxEndPagePagerSnapHelper? = null
    private var chapterFormatInterceptor: ChapterFormatInterceptor? = null

    private var rootLayout: ReadPageRootLayout? = null
    private var readPageMenu: ReadPageMenu? = null
    private var bookMarkIcon: View? = null

    //页面是否在拖动中。
    private var isDragging = false

    //页面是否在动画中。
    private var isAnimRunning = false

    // 值：true 已触发列表滑动，false 还未触发列表滑动
    private var hasPendingMenu = false

    private var readEventListener: ReadEventListener? = null

    private var lastChapterId = 0L

    private var hasResumedBefore = false

    private var hasResumed = false

    /**
     * 是否显示阅读设置抽屉
     */
    private var isShowReaderSetting = false
    private var bookReader: YWBookReader? = null
    private var isBookOpened = false

    private var startParams: StartParams? = null

    private var exitCallback: Runnable? = null
    private var pendingRunnable: Runnable? = null
    private var adDialog: XXReadPageAdDialog? = null
    private var bookMark: BookMarkModel? = null

    private var isFirstLoad = false
    private var headerHeight = 0

    private var footerHeight = 0

    private var recyclerView: RecyclerView? = null

    private fun applyScreenBrightness() {
        val keepScreenOn =
            ReaderModule.readerConfig?.keepScreenOn ?: ReaderConfig.isFollowSysBrightness
        // When keepScreenOn is true, BRIGHTNESS_OVERRIDE_NONE makes the window follow the system
        // brightness. Otherwise the stored reader brightness is used. With no reader config,
        // ReaderConfig.isFollowSysBrightness decides.
        val brightness = if (keepScreenOn) {
            WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        } else {
            ReaderConfig.brightness
        }
        val layoutParams = window?.attributes
        layoutParams?.screenBrightness = brightness
        // Changes to the attributes take effect only when they are assigned back to the window.
        window?.attributes = layoutParams
    }

    private fun applyStatusBarStyle() {
        // The bar colour matches the menu panel while the menu is visible and the page background
        // otherwise, so it blends with whatever sits under it.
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
            .c0(barColor)
            .M(barColor)
            .C()
    }

    private fun attachReader(bookReader: YWBookReader?) {
        // Throws if rootLayout has not been set before this call. -1, -1 is MATCH_PARENT for both
        // dimensions.
        bookReader?.attachEngineView(rootLayout!!, 0, ViewGroup.LayoutParams(-1, -1))
        bookReader?.viewController?.setOnSizeChangedListener(
            OnSizeChangedListenerRef(createSizeChangedListener())
        )
        bookReader?.viewController?.setOnScrollListener(object : OnScrollListener {
            override fun onScrolled(view: View, dx: Int, dy: Int) {
                Logger.i(logTag, "onScrolled dx:$dx dy:$dy")
                // Only positive deltas mark a scroll and hide the paragraph-end tip. The bookmark
                // icon is updated for every scroll event.
                if (dx > 0 || dy > 0) {
                    hasPendingMenu = true
                    roleParaEndTipHelper?.hideTip()
                }

                updateBookmarkIcon()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                Logger.i(logTag, "onScrollStateChanged newState:$newState", true)
                // When a different RecyclerView instance reports a state change, the snap helper
                // is moved onto it. This keeps end-page snapping on the list that is actually
                // shown.
                if (this@ReaderActivity.recyclerView != recyclerView) {
                    this@ReaderActivity.recyclerView = recyclerView
                    endPageSnapHelper?.attachToRecyclerView(this@ReaderActivity.recyclerView)
                }

                val position = this@ReaderActivity.bookReader?.progressController?.currentPosition
                if (position != null) {
                    val preTextPosition = viewModel.textPosition.value
                    // Chapter info is looked up and posted only when the chapter id differs from
                    // the last posted position.
                    if (preTextPosition?.chapterId != position.chapterId) {
                        val chapterInfo = chapterManager.getChapterInfoById(position.chapterId)
                        viewModel.chapterInfo.postValue(chapterInfo)
                    }
                    viewModel.textPosition.postValue(position)
                }

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // 当前已停止滑动
                    hasPendingMenu = false
                    // canScrollVertically(1) returning false means no content is left below, so
                    // the list is at the bottom.
                    if (!recyclerView.canScrollVertically(1)) {
                        Logger.i(logTag, "当前已滑动到底部")
                        notifyScrollToBottom(true)
                    } else {
                        Logger.i(logTag, "当前未滑动到底部")
                        notifyScrollToBottom(false)
                    }
                    // The tip is scheduled only once scrolling has settled.
                    // canShowParaEndSignatureTip also refuses while hasPendingMenu is true.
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

            override fun createHeader(context: Context): IHeaderFooter? {
                // Sizes come from fields, not from a measured header; this returns null, so no
                // header view is created. headerHeight is only set in createFooter, so it is still
                // 0 here unless createFooter ran first.
                bookReader!!.viewController.setHeaderFooterSize(headerHeight, footerHeight)
                return null
            }

            override fun createFooter(context: Context): IHeaderFooter {
                val headerFooter = HeaderView(context, this@ReaderActivity.bookReader)
                // measure(0, 0) passes UNSPECIFIED for both dimensions, so measuredHeight is the
                // view's natural height, not one limited by a parent.
                headerFooter.view.rootView.measure(0, 0)
                headerHeight = headerFooter.view.rootView.measuredHeight
                return headerFooter
            }

            override fun createHeaderFooterByType(context: Context, type: Int): IHeaderFooter {
                val headerFooter = FooterView(context, this@ReaderActivity.bookReader)
                return headerFooter
            }
        })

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
            override fun afterFlipViewCreate(flipViewType: Int, defaultFlipViewType: Int) {
                Logger.i(logTag, "afterFlipViewCreate  invoked.", true)
            }

            override fun beforeFlipViewCreate(oldFlipViewType: Int, newFlipViewType: Int) {
                Logger.i(logTag, "beforeFlipViewCreate  invoked.", true)
                // 切入或切出翻页类型 6 时，刷新样式并同步从右向左滚动设置
                if (oldFlipViewType == 6 || newFlipViewType == 6) {
                    this@ReaderActivity.bookReader?.styleController?.applyFont()
                    readConfigAdapter().pageSetting.isRightToLeftScroll =
                        this@ReaderActivity.bookReader?.readerSetting?.effectiveFlipMode == 6
                }
            }
        })
    }

    private fun observeParagraphHighlight() {
        viewModel.paragraphHighlight.observe(this) { highlight ->
            onParagraphHighlight(this@ReaderActivity, highlight)
        }
    }

    private fun setKeepScreenOn(fullScreen: Boolean) {
        // The screen is held on only while the flag is set. Clearing it lets the system timeout
        // apply again.
        if (fullScreen) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun initViewModelObservers() {
        viewModel.bookCommentCount.observe(this) { count ->
            onBookCommentCountChanged(this@ReaderActivity, count)
        }
        viewModel.exitEvent.observe(this) { action ->
            onExitAction(this@ReaderActivity, action)
        }
        viewModel.setProgressController(bookReader?.progressController)
        viewModel.attachChapterManager(chapterManager)
    }

    @UiThread
    internal fun updateMediaList(
        mediaLineId: String,
        pId: Long,
        oldList: List<MediaTextBaseBean>,
        newList: List<MediaTextBaseBean>
    ) {
        // Decides between a full reload and an in-place update. Both lists empty: nothing happens.
        // Old empty and new non-empty: reload. Size or content differs: reload. Equal lists:
        // values are copied into the old beans and only this media line is refreshed.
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
        // The sizes are known to be equal at this point, so every index is valid in oldList.
        // Copying into the existing objects keeps their identity for anything already holding
        // them.
        newList.forEachIndexed { index, newMedia ->
            // 赋予新值
            oldList[index].clone(newMedia)
        }
        refreshMediaLine(mediaLineId, pId)
    }

    private fun initRoleParaEndTipHelper() {
        val helper = RoleParaEndTipHelper(this, rootLayout, paraEndSignatureManager)
        helper.setBookReader(bookReader)
        helper.setReadConfigAdapter(readConfigAdapter())
        helper.setTipController(object : RoleParaEndTipHelper.IParaEndTipController {
            override fun canShowParaEndSignatureTip(): Boolean {
                Logger.i(
                    "RoleParaEndHelper",
                    "canShowParaEndSignatureTip isDragging:$isDragging isAnimating:$isAnimRunning isScrolling:$hasPendingMenu"
                )
                // 拖动、动画、滑动中，手指在屏幕上或菜单展示时都不展示
                if (!isShowReaderSetting && !isDragging && !isAnimRunning && !hasPendingMenu) {
                    // Also refuses while a finger is on the screen or the read menu is showing, as
                    // the existing note says.
                    val layout = rootLayout
                    if (layout != null && !layout.pointerInScreen && !readMenuView.showing) {
                        return true
                    }
                }
                return false
            }
        })
        helper.start()
        roleParaEndTipHelper = helper
    }

    private fun initBookReader() {
        // The interceptor is added before the reader is built so the list handed to the builder
        // already contains it.
        gestureInterceptors.add(gestureInterceptor)
        this.chapterManager.setAuthorWordsSrcManager(authorWordsSrcManager)
        this.chapterManager.setBufferLoadListener(this)
        paraEndSignatureManager.setAuthorWordsSrcManager(authorWordsSrcManager)
        this.chapterManager.setReadConfigAdapter(readConfigAdapter())
        // Must exist before build(), which dereferences it with !!. The reader is given to it only
        // after build, in the next step.
        chapterFormatInterceptor =
            ChapterFormatInterceptor(
                this,
                authorWordsSrcManager,
                readConfigAdapter(),
                chapterManager,
            )
        turnPageConfiguration.setPageChangeListener(createTurnPageListener())
        this.bookReader = YWBookReader
            .Builder(applicationContext)
            .setChapterManager(this.chapterManager)
            .setPageChangeListener(pageChangeListener)
            .setPageFormatInterceptor(chapterFormatInterceptor!!)
            .setOnlineFileProvider(OnlineFileProvider)
            .setReadLineInfoProvider(readLineInfoSettingProvider)
            .setSelectionContext(selectionContext)
            .setParaEndSignatureManager(paraEndSignatureManager)
            .setLineClickInterceptors(gestureInterceptors)
            .setLog(LogImpl())
            .setReaderConfig(readConfigAdapter())
            .setTurnPageConfiguration(turnPageConfiguration)
            .setClickRegionTypeDecider(clickRegionTypeDecider)
            .setBookMarkLineManager(bookMarkLineManager)
            .setSpecialPageExListener(SpecialPageExListener())
            .setPageBuilder(SpecialPageBuilder())
            .setPageGenerationEventListener(pageGenerationEventListener)
            .setContentPagePrepareListener(ReadPagePrepareListener(this))
            .build()
        // Registers the newly built reader. A reader built by a later call replaces it here.
        ReaderModule.setReadBackgroundService(this.bookReader)
        this.chapterFormatInterceptor?.setBookReader(bookReader)
        viewModel.setChapterManager(this.chapterManager)
        this.viewModel.setBookReader(bookReader)
        // Attaching comes last because it wires callbacks that read the bookReader field, which is
        // assigned only once build() returns.
        attachReader(bookReader)
    }

}
