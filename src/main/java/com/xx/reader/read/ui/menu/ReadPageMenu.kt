/*
 * Builds and runs the reader's in-page menu overlay: a top bar with back, download, bookshelf and
 * share buttons, a bottom bar with a grid of menu items and role, gift and listen shortcuts, and a
 * TTS bottom view. The view gets a ReaderViewModel scoped to the host activity. It observes that
 * model's book, role, TTS and position data to refresh the multi-voice hint and role badge.
 * showReadBar and hide switch the overlay in and out with slide animations and system-bar changes.
 * Clicks from buttons and grid cells all go through onMenuItemClick, which maps numeric ids to
 * actions. Sub-panels of type 2 and 3 are created once and cached in menuParamsMap.
 */
package com.xx.reader.read.ui.menu

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.TranslateAnimation
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.ColorUtils
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModelProvider

import com.google.gson.Gson
import com.gyf.immersionbar.BarHide
import com.gyf.immersionbar.ImmersionBar
import com.qq.reader.common.imagepicker.utils.Utils
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.utils.ColorDrawableUtils
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.SpecialScreenUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.model.DefaultItemStat
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.BookMarkModel
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.api.listener.IOnItemClickListener
import com.xx.reader.api.listener.OnDismissListener
import com.xx.reader.api.service.IAccountService
import com.xx.reader.api.tts.TtsStartParams
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.common.ui.widget.HintBubbleWindow
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.ui.OnBookMarkListener
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderShareDialog
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.autoread.AutoReadAction
import com.xx.reader.read.ui.tts.TTSReaderBottomView
import com.xx.reader.read.ui.view.ReaddingProgressView
import com.xx.reader.read.ui.view.SubmenuSettingView
import com.ixlefen.baseutil.YWColorUtil
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.engine.QTextPosition

import java.util.ArrayList
import java.util.LinkedHashMap

/**
 * Lives as long as its host. When the context is a LifecycleOwner, it is registered as that
 * owner's lifecycle observer, so onResume and onRelease follow the activity. Every member
 * tolerates a missing view model through safe calls, because the view model only exists when the
 * context is a ComponentActivity.
 */
class ReadPageMenu @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookFrameLayout(context, attrs, defStyleAttr), LifecycleObserver, View.OnClickListener {

    companion object {
        private const val TAG = "ReadPageMenu"
    }

    /**
     * One grid cell's data as built by getItemList. id is the key passed to onMenuItemClick.
     * badgeCount and enabled are mutable so setBookCommentCount and the clicked-state flags can
     * change a cell without rebuilding the list.
     */
    class MenuItem(
        val id: Int,
        val name: String,
        val iconRes: Int,
        val iconPadding: Int,
        val selected: Boolean,
        var badgeCount: Int,
        val did: String,
        var enabled: Boolean = false
    )

    /**
     * Pairs a sub-panel with the view its createView returned, so visibility checks and
     * getMenuView can reach that view without asking the panel again.
     */
    class MenuParams(val menu: IMenuViewFace, val view: View)

    private var inflatedView: View? = null
    private var bottomDivider: View? = null
    private var statusBarBg: View? = null
    var onBookMarkListener: OnBookMarkListener? = null
    private var hintMultiVoiceBubble: HintBubbleWindow? = null
    private var hintBubbleText: TextView? = null
    /**
     * Set only in queryMultiVoice's callback from the TTS service's answer. It selects which of
     * two texts the hint bubble shows, both when the bubble is first built and on later answers.
     */
    private var multiVoiceEnabled = false
    /**
     * Null until first needed, then loaded from ReaderConfig: true while the stored role-hint
     * timestamp is negative. It becomes false for good once openBookService runs.
     */
    private var roleHintShown: Boolean? = null
    /**
     * Lazily loaded from ReaderConfig.shouldShowMultiVoiceHint. It is forced to false when the
     * bubble is closed by hand, and when the screen is destroyed or resumed during playback while
     * the bubble is open. After that, showTtsHintBubble no longer schedules the bubble for this
     * instance.
     */
    private var hintPromptEnabled: Boolean? = null
    /**
     * Last chapter id passed to queryMultiVoice. Starting as null means the first non-null
     * position always triggers a query.
     */
    private var lastChapterId: Long? = null

    private var moreButton: ImageView? = null
    private var backButton: ImageView? = null
    private var downloadButton: ImageView? = null
    private var addBookshelfButton: ImageView? = null

    private var roleIcon: ImageView? = null
    private var presentIcon: ImageView? = null
    private var listenIcon: ImageView? = null

    private var upstairsLayout: View? = null
    private var roleLayout: ViewGroup? = null
    private var giftLayout: ViewGroup? = null
    private var tingLayout: ViewGroup? = null

    private var roleHintText: TextView? = null
    private var tingHintText: TextView? = null

    private var gridMenuView: GridView? = null

    private var menuContext: Context? = null

    private var ttsBottomView: TTSReaderBottomView? = null
    private var menuAdapter: MenuAdapter? = null
    private var topBar: ConstraintLayout? = null
    private var bottomBar: ConstraintLayout? = null
    /**
     * True between showReadBar and hide. Both return early on the wrong state, so repeated calls
     * do not restart animations or reapply system-bar flags.
     */
    var showing = false

    private var middleView: View? = null
    /**
     * Read once in initViews to set the grid's column count. Changing it afterwards does not
     * re-lay out the grid.
     */
    var count = 4

    /**
     * Keyed by IMenuViewFace.getType(), so each panel type is created at most once. Callers
     * include showMenuPanel and preloadSettingMenu.
     */
    private val menuParamsMap = mutableMapOf<Int, MenuParams>()

    /**
     * Shows the multi-voice bubble anchored above tingLayout. It is posted with a delay by
     * showTtsHintBubble and removed in hide and onRelease, so a pending show cannot fire after the
     * menu is gone.
     */
    private val hideRunnable = Runnable {
        getHintMultiVoiceBubble()?.show(tingLayout, Gravity.TOP, toDimensionInt(3))
    }

    private var activity: ComponentActivity? = null
    private var viewModel: ReaderViewModel? = null

    /**
     * The view model is fetched before initViews because initViews reads its startParams for the
     * book id. Observation starts only after the views exist, so observers never meet null
     * layouts.
     */
    init {
        activity = (context as? ComponentActivity).also {
            viewModel = ViewModelProvider(it ?: return@also).get(ReaderViewModel::class.java)
        }
        initViews(context)
        if (context is LifecycleOwner) {
            context.lifecycle.addObserver(this)
            observeViewModel(context)
        }
    }

    /**
     * Every observer is tied to the host lifecycle, so updates stop when the host is destroyed.
     * Both TTS state and text position funnel into refreshUI, which dedupes them by chapter.
     */
    private fun observeViewModel(lifecycleOwner: LifecycleOwner) {
        viewModel?.run {
            // The role shortcut is shown only when the book has at least one role. A null roles
            // object hides it as well.
            bookRoles.observe(lifecycleOwner, Observer {
                setRoleLayoutVisible(!it?.roleList.isNullOrEmpty())
            })

            ttsState.observe(lifecycleOwner, Observer {
                Logger.d(TAG, "tts bottom view -> ttsPlayStatus change [$it]")
                refreshUI()
            })
            textPosition.observe(lifecycleOwner, Observer {
                Logger.d(TAG, "tts bottom view -> progress change [$it]")
                refreshUI()
            })

            // A new book re-queries multi-voice support without a chapter id.
            bookInfo.observe(lifecycleOwner, Observer {
                Logger.d(TAG, "bookInfo change [$it]")
                queryMultiVoice(null)
            })
        }

    }

    /**
     * Queries multi-voice support only when the chapter changes. Example: positions in chapters
     * 100, 100, 101 give two queries, for 100 and 101, however often ttsState fires in between.
     */
    private fun refreshUI() {
        Logger.i(TAG, "refreshUI invoked.", true)

        val position = viewModel?.textPosition?.value
        if (lastChapterId != position?.chapterId) {
            lastChapterId = position?.chapterId
            queryMultiVoice(lastChapterId)
        }
    }

    private fun queryMultiVoice(ccid: Long?) {
        // The callback may arrive off the main thread, so its result is posted onto this view
        // before the flag, the listen badge or the bubble text are touched.
        ReaderModule.ttsService?.startPlayWithCallback(context, bookId = viewModel?.bookInfo?.value?.id, ccId = ccid) { support ->
            post {
                if (support) {
                    multiVoiceEnabled = true
                    tingHintText?.visibility = View.VISIBLE
                } else {
                    multiVoiceEnabled = false
                    tingHintText?.visibility = View.GONE
                }
                // hintBubbleText is null until the bubble is first built. In that case the text is
                // chosen later, inside createView, from multiVoiceEnabled.
                hintBubbleText?.run {
                    if (multiVoiceEnabled) {
                        text = "多角色配音，身临其境"
                    } else {
                        text = "眼睛累了，试试听书"
                    }
                }
            }
        }

    }

    /**
     * The hint appears only when the role shortcut is visible and the role hint is still due.
     * Hiding the shortcut in setRoleLayoutVisible also hides the hint directly.
     */
    private fun updateRoleHintVisibility() {
        if (roleHintShown == null) {
            // A negative stored timestamp means no role hint has been recorded yet.
            roleHintShown = ReaderConfig.getRoleHintTimestamp() < 0
        }
        roleHintText?.visibility =
            if (roleLayout?.visibility == View.VISIBLE && roleHintShown == true) View.VISIBLE else View.GONE
    }

    /**
     * Inflating with this as root attaches the layout to this view. All view fields are assigned
     * here, and later code relies on the bars being set, using the !! operator in showReadBar and
     * hide.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun initViews(context: Context) {
        this.menuContext = context
        val view = LayoutInflater.from(context).inflate(R.layout.xx_reader_page_menu, this)
        inflatedView = view

        topBar = view.findViewById<View>(R.id.read_page_top_bar) as ConstraintLayout
        bottomBar = view.findViewById<View>(R.id.reader_page_bottom_bar) as ConstraintLayout
        upstairsLayout = view.findViewById(R.id.upstairs_layout_action)
        roleLayout = view.findViewById<View>(R.id.layout_role) as ViewGroup
        giftLayout = view.findViewById<View>(R.id.layout_gift) as ViewGroup
        tingLayout = view.findViewById<View>(R.id.layout_ting) as ViewGroup

        roleHintText = view.findViewById(R.id.tv_role_hint)
        tingHintText = view.findViewById(R.id.tv_ting_hint)

        gridMenuView = view.findViewById<View>(R.id.reader_page_grid_menu_view) as GridView
        // Columns come from count, four unless changed before init runs.
        gridMenuView?.numColumns = count
        ttsBottomView = view.findViewById(R.id.reader_page_tts_bottom_view)

        backButton = view.findViewById(R.id.reader_page_back)

        bottomDivider = view.findViewById<View>(R.id.bottom_divider) as View
        moreButton = view.findViewById(R.id.reader_page_more)
        addBookshelfButton = view.findViewById(R.id.reader_page_add_bookshelf)
        downloadButton = view.findViewById(R.id.reader_page_download)
        middleView = view.findViewById(R.id.reader_page_middle)
        roleIcon = view.findViewById(R.id.ic_role)
        presentIcon = view.findViewById(R.id.ic_present)
        listenIcon = view.findViewById(R.id.ic_listen)

        statusBarBg = view.findViewById(R.id.statusbar_bg)

        // Colors are applied now and again on every showReadBar, so theme changes made while the
        // menu is hidden appear on its next show.
        setInitialTheme()
        applyTheme()

        // The middle area consumes every touch. While the menu shows, it first reports the
        // touch-driven hide, then hides, then reports the menu as not visible, in that order.
        middleView?.setOnTouchListener { _, _ ->
            if (showing) {
                viewModel?.menuHiddenByTouch?.postValue(true)
                hide()
                viewModel?.menuVisible?.postValue(false)
            }
            true
        }
        moreButton?.setOnClickListener(this)
        addBookshelfButton?.setOnClickListener(this)
        downloadButton?.setOnClickListener(this)
        backButton?.setOnClickListener(this)

        roleLayout?.setOnClickListener(this)
        giftLayout?.setOnClickListener(this)
        tingLayout?.setOnClickListener(this)

        menuAdapter = MenuAdapter(context)
        // With no view model or book id, an empty string is passed to the adapter, stats and role
        // config.
        val bookId = viewModel?.startParams?.bookId ?: ""
        menuAdapter?.setBookId(bookId.toString())
        gridMenuView?.adapter = menuAdapter
        menuAdapter?.setMenuListener(object : OnMenuListener {
            override fun onMenuItemSelected(id: Int): Boolean {
                return this@ReadPageMenu.onMenuItemClick(id)
            }
        })

        // swallow touches on the top bar
        topBar?.setOnTouchListener { _, _ -> true }

        SpecialScreenUtils.adaptSpecialScreen(activity)

        // Builds the grid once and subscribes to page-index changes that trigger rebuilds.
        refreshMenuAdapter()
        bindStatistics(view)
        // The initial role visibility comes from stored config for this book id. It is overridden
        // as soon as bookRoles emits.
        setRoleLayoutVisible(ReaderConfig.isMenuRole(bookId.toString()))

        // The status-bar background view is sized to the real status-bar height, so the top bar
        // content sits below it.
        statusBarBg?.layoutParams?.height = YWDeviceUtil.getStatusBarHeight()
    }

    /**
     * The list is rebuilt when pageIndex equals 10, the value onMenuItemClick posts after the
     * progress item is clicked. That rebuild re-reads ReaderConfig, so the progress cell's enabled
     * flag turns false. Any other page index leaves the items untouched.
     */
    private fun refreshMenuAdapter() {
        menuAdapter?.run {
            setMenuItems(getItemList())
            notifyDataSetChanged()
        }
        if (context is LifecycleOwner) {
            viewModel?.pageIndex?.observe(context as LifecycleOwner, Observer { pagePosition ->
                if (pagePosition != null && pagePosition == 10) {
                    menuAdapter?.setMenuItems(getItemList())
                    menuAdapter?.notifyDataSetChanged()
                }
            })
        }
    }

    /**
     * True only when the first current page's first line has lineIndex 1004. No controller, no
     * pages or no first line all give false.
     */
    private fun isFirstPageOfChapter(): Boolean {
        val pages = viewModel?.bookReader?.viewController?.getCurrentPages() ?: return false
        if (pages.isEmpty()) return false
        val firstLine = pages.first().firstLine ?: return false
        return firstLine.lineIndex == 1004
    }

    /**
     * The bubble is repositioned only when visibility really changes, because toggling the role
     * shortcut shifts tingLayout, where the bubble is anchored.
     */
    private fun setRoleLayoutVisible(visible: Boolean) {
        if (visible) {
            if (roleLayout?.visibility != View.VISIBLE) {
                roleLayout?.visibility = View.VISIBLE
                updateTtsHintPosition()
            }
            updateRoleHintVisibility()
        } else {
            if (roleLayout?.visibility != View.GONE) {
                roleLayout?.visibility = View.GONE
                updateTtsHintPosition()
            }
            roleHintText?.visibility = View.GONE
        }
    }

    /**
     * Does nothing unless tingLayout is on screen and the bubble is already showing. The update is
     * posted so it runs after the layout pass that moved tingLayout.
     */
    private fun updateTtsHintPosition() {
        val ttsMultiVoiceHint = tingLayout ?: return
        if (!ttsMultiVoiceHint.isShown) return
        val xOffset = YWResUtil.getDimension2(context, com.xx.reader.basic.R.dimen.common_dp_3)
        getHintMultiVoiceBubble()?.run {
            val isBubbleShowing = isShowing
            Logger.i(TAG, "updateTtsMultiVoiceHint isShowing:$isBubbleShowing")
            if (isBubbleShowing) {
                tingLayout?.post {
                    updatePosition(tingLayout, Gravity.TOP, xOffset.toInt())
                }
            }
        }
    }

    /**
     * Needs an Activity context for its window and silently returns otherwise. It also resets the
     * status-bar icon mode to match night mode each time.
     */
    private fun applyScreenFlags(context: Context, enable: Boolean) {
        val hostActivity = context as? Activity ?: return
        SpecialScreenUtils.setSystemBarsVisible(hostActivity, hostActivity.window, enable)
        SpecialScreenUtils.setStatusBarDarkMode(hostActivity, NightModeUtil.isDarkMode())
    }

    /**
     * Reuses a cached panel of this type or creates and caches one. Types other than 2 and 3
     * create nothing, yet the bars still hide and menuVisible is still posted as true. isFull and
     * isNeedDelay do not affect the result.
     */
    fun showMenuPanel(
        type: Int,
        isFull: Boolean = true,
        isNeedDelay: Boolean = true,
        showMenu: Boolean = true
    ) {
        val menuParams = menuParamsMap[type]
        var menuFace = menuParams?.menu
        if (menuFace == null) {
            menuFace = createMenuView(type)
            menuFace?.let { cacheMenuView(it) }
        }
        // The main bars are hidden before the panel shows, so only one layer is on screen.
        hide()
        menuFace?.show(showMenu)
        viewModel?.menuVisible?.postValue(true)
    }

    /**
     * createView receives this as parent. The returned view is stored beside its panel under the
     * panel's own type.
     */
    private fun cacheMenuView(face: IMenuViewFace) {
        val view = face.createView(this)
        menuParamsMap[face.getType()] = MenuParams(face, view)
    }

    /**
     * Only 2 (progress) and 3 (settings) have panels here, and both match their ids in
     * onMenuItemClick.
     */
    private fun createMenuView(type: Int): IMenuViewFace? {
        return when (type) {
            2 -> ReaddingProgressView(context)
            3 -> SubmenuSettingView(context)
            else -> null
        }
    }

    /**
     * Casts the activity to FragmentActivity, because the chapter list needs one. Picking a
     * chapter hands it to the view model's jumpToChapter.
     */
    private fun showDirectory() {
        Logger.i(TAG, "showXXDirectory invoke!!", true)
        activity?.let { hostActivity ->
            val fragmentActivity = hostActivity as FragmentActivity
            ReaderModule.bookstoreService?.showChapterList(
                fragmentActivity,
                viewModel?.bookInfo?.value,
                viewModel?.textPosition?.value?.chapterId,
                1,
                object : IOnItemClickListener<ChapterInfo> {
                    override fun onItemClick(chapter: ChapterInfo?) {
                        viewModel?.jumpToChapter(chapter)
                    }
                }
            )
        }
    }

    /**
     * Builds the bubble once and reuses it. The bubble is filled with the theme's text color,
     * while its text and close icon use the theme's background color, so the content contrasts
     * with the fill.
     */
    private fun getHintMultiVoiceBubble(): HintBubbleWindow? {
        if (hintMultiVoiceBubble != null) return hintMultiVoiceBubble
        hintMultiVoiceBubble = object : HintBubbleWindow(context) {
            override fun createView(context: Context, bubbleWindow: HintBubbleWindow): View? {
                val contentView =
                    LayoutInflater.from(context).inflate(R.layout.xx_text_bubble_layout, null)
                val bubbleClose = contentView.findViewById<ImageView>(R.id.bubble_hint_close)
                hintBubbleText = contentView.findViewById<TextView>(R.id.bubble_hint_text)
                val backColor = ReadResUtils.resolveColor(
                    context,
                    ReadSettingHolder.theme.styleRes,
                    ReadSettingHolder.theme.id,
                    R.attr.colorBackground
                )
                hintBubbleText?.setTextColor(backColor)
                if (multiVoiceEnabled) {
                    hintBubbleText?.text = "多角色配音，身临其境"
                } else {
                    hintBubbleText?.text = "眼睛累了，试试听书"
                }
                bubbleClose.setImageResource(R.drawable.xx_ic_readpage_close_small)
                bubbleClose.imageTintList = ColorStateList.valueOf(backColor)

                // Closing by hand stores the current time, stops further prompts in this instance,
                // closes the window and records the click.
                bubbleClose.setOnClickListener {
                    ReaderConfig.setLastHintMultiVoiceTimeStamp(System.currentTimeMillis())
                    hintPromptEnabled = false
                    bubbleWindow.close()
                    EventTrackAgent.onClick(it)
                }
                return contentView
            }
        }
        val themeColor = ReadResUtils.resolveColor(
            context,
            ReadSettingHolder.theme.styleRes,
            ReadSettingHolder.theme.id,
            R.attr.colorText
        )

        hintMultiVoiceBubble?.setBubbleColor(themeColor)

        return hintMultiVoiceBubble
    }

    /**
     * Order matters: the system bars and views are shown first, then colors and hint state are
     * refreshed, then stats are bound and the three bars slide in from off-screen. System-bar
     * flags are applied 200 ms later, after the slide has started.
     */
    fun showReadBar() {
        if (showing) {
            return
        }
        showing = true
        initImmersionBar()
        showViews(topBar as View, bottomBar as View, ttsBottomView as View, middleView)
        setInitialTheme()
        applyTheme()
        menuAdapter?.notifyDataSetChanged()

        // Schedules the multi-voice bubble and updates the role badge each time the menu opens.
        refreshMenuState()
        ttsBottomView?.onShowing(true)
        // Download is hidden for books whose isVipOnly equals 1 and shown otherwise. With no book
        // info yet, the button keeps its last visibility.
        viewModel?.bookInfo?.value?.let {
            if (it.isVipOnly == 1) {
                downloadButton?.visibility = View.GONE
            } else {
                downloadButton?.visibility = View.VISIBLE
            }
        }
        val bookId = viewModel?.startParams?.bookId ?: ""
        val x5 = StatisticsUtils.buildBidJson(bookId.toString())
        // Exposure stats for the whole menu are rebound on every show with the current book id.
        StatisticsBinder.bindStatistical(
            inflatedView,
            object : DefaultItemStat() {
                override fun collect(dataSet: DataSet) {
                    super.collect(dataSet)
                    dataSet.setData("pdid", "new_read_page_menu")
                    dataSet.setData("x2", "0")
                    dataSet.setData("x5", x5)
                }
            }
        )
        // The top bar starts above the screen by its own height plus the status bar. Example:
        // height 120 and status bar 60 give a slide from -180 to 0.
        animateSlide(
            topBar!!,
            -(getViewHeight(topBar!!) + YWDeviceUtil.getStatusBarHeight()),
            0f
        )
        animateSlide(
            bottomBar!!,
            getViewHeight(bottomBar!!),
            0f
        )
        animateSlide(
            ttsBottomView!!,
            getViewHeight(ttsBottomView!!),
            0f
        )
        // menuContext is set in initViews, so it is non-null here.
        postDelayed({ applyScreenFlags(menuContext!!, true) }, 200)
        updateBookshelfButton()
        // The layout request is posted so it runs after the visibility changes above have been
        // queued.
        post { requestLayout() }
    }

    private fun refreshMenuState() {
        showTtsHintBubble()
        updateRoleHintVisibility()
    }

    /**
     * The bubble is skipped on the page that isFirstPageOfChapter flags. Otherwise it is shown
     * after 100 ms, only while prompts are enabled and tingLayout is on screen.
     */
    private fun showTtsHintBubble() {
        if (isFirstPageOfChapter()) {
            return
        }
        // Config is read once per instance. Later calls use the cached answer.
        if (hintPromptEnabled == null) {
            hintPromptEnabled = ReaderConfig.shouldShowMultiVoiceHint()
        }
        if (hintPromptEnabled == true) {
            if (tingLayout?.isShown == true) {
                tingLayout?.postDelayed(hideRunnable, 100)
            }
        }
    }

    /**
     * Creates a settings panel ahead of time so its first show avoids creating it. It replaces any
     * cached panel of the same type.
     */
    fun preloadSettingMenu() {
        val menuFace = createMenuView(3)
        if (menuFace != null) {
            cacheMenuView(menuFace)
            menuFace.setSelected(false)
        }
    }

    /**
     * True if any cached panel's view is VISIBLE. With no cached panels it is false.
     */
    fun hasVisibleMenuView(): Boolean {
        return menuParamsMap.any { it.value.view.visibility == View.VISIBLE }
    }

    fun isMenuViewShowing(type: Int): Boolean {
        return menuParamsMap[type]?.view?.visibility == View.VISIBLE
    }

    /**
     * Returns early when already hidden. Pending bubble shows are cancelled and an open bubble is
     * closed, so no hint outlives the menu.
     */
    fun hide() {
        if (!showing) return
        hideViews(topBar)
        hideViews(middleView)

        tingLayout?.removeCallbacks(hideRunnable)
        hintMultiVoiceBubble?.close()
        ttsBottomView?.onShowing(false)
        animateSlide(
            topBar!!,
            0f,
            -(getViewHeight(topBar!!) + YWDeviceUtil.getStatusBarHeight())
        )
        // The bottom bar and TTS view are hidden and slid out only when the bottom bar was
        // visible, for example after showMenuPanel has already hidden it.
        if (isViewVisible(bottomBar as View)) {
            hideViews(bottomBar, ttsBottomView as View)
            animateSlide(
                bottomBar!!,
                0f,
                getViewHeight(bottomBar!!)
            )
            animateSlide(
                ttsBottomView!!,
                0f,
                getViewHeight(ttsBottomView!!)
            )
        }

        // System bars are restored 200 ms later, and showing is cleared at once, so a new
        // showReadBar can run straight away.
        postDelayed({ applyScreenFlags(menuContext!!, false) }, 200)
        showing = false
    }

    private fun openBookComment() {
        viewModel?.bookInfo?.value?.id?.let {
            ReaderModule.ugcService?.openCommentEditor(activity, it, 0, false)
        }
    }

    /**
     * Nothing happens without both a bookshelf service and a book id. A book already on the shelf
     * only gets a toast.
     */
    private fun addToBookshelf() {
        val bookId = viewModel?.bookInfo?.value?.id
        val shelfService = YWRouter.getProvider(IBookshelfApi::class.java)
        if (shelfService == null || bookId == null) return
        if (shelfService.isBookOnShelf(bookId.toString())) {
            ReaderToast.makeTextWithMessage(menuContext, "已加入书架", Toast.LENGTH_SHORT).show()
            return
        }

        // On success, the button gets the same dimmed, unclickable state that
        // updateBookshelfButton uses for shelved books. The view model is then told to set
        // pageCount to 2 and show its tip.
        shelfService.addToBookshelf(
            bookId,
            object : IBookShelfListener {
                override fun onFail() {
                    ReaderToast.makeTextWithMessage(menuContext, "加入书架失败", Toast.LENGTH_SHORT)
                        .show()
                }

                override fun onSuccess() {
                    ReaderToast.makeTextWithMessage(menuContext, "已加入书架", Toast.LENGTH_SHORT).show()
                    addBookshelfButton?.setImageResource(R.drawable.ic_already_added_bookshelf)
                    addBookshelfButton?.alpha = 0.2f
                    addBookshelfButton?.isClickable = false

                    viewModel?.pageCount?.postValue(2)
                    viewModel?.tipVisible?.postValue(true)
                }
            }
        )
    }

    /**
     * The host is cast to ReaderActivity. The dialog gets the book, whether that activity
     * currently holds a bookmark, and the listener for bookmark changes.
     */
    private fun showShareDialog() {
        activity?.let {
            val act = it as ReaderActivity
            val bookInfo = viewModel?.bookInfo?.value
            val shareDialogFragment = ReaderShareDialog.newInstance(
                bookInfo,
                act.mBookMark != null,
                onBookMarkListener
            )
            shareDialogFragment.show(act.supportFragmentManager)
        }
    }

    /**
     * Shows the bookmark of the current page as set or not in the "more" window, if it is open.
     */
    fun setBookMarkSelect(select: Boolean) {
        // Without a FragmentActivity host, or with no dialog under ReaderShareDialog.TAG, nothing
        // happens.
        val manager = (activity as? FragmentActivity)?.supportFragmentManager ?: return
        (manager.findFragmentByTag(ReaderShareDialog.TAG) as? ReaderShareDialog)?.setBookMarkSelect(select)
    }

    /**
     * A null bookmark shows as not set.
     */
    fun setBookMarkSelectStatus(bookMark: BookMarkModel?) {
        setBookMarkSelect(bookMark != null)
    }

    /**
     * Book and chapter ids are captured before login, so after a login the download starts from
     * the position at the time of the click.
     */
    private fun checkLoginAndDownload() {
        val bookId = viewModel?.bookInfo?.value?.id
        val ccid = viewModel?.textPosition?.value?.chapterId
        val isBind = ReaderModule.accountService?.isBindPhone() ?: false
        if (isBind) {
            launchBatchDownload(bookId?.toString(), ccid)
        } else {
            ReaderModule.accountService?.login(activity as Activity, object : IAccountService.LoginCallback {
                override fun onSuccess() {
                    launchBatchDownload(bookId?.toString(), ccid)
                }

                // A failed login ends the flow without a download.
                override fun onFailed() {

                }
            })
        }
    }

    /**
     * Dismissing the download dialog posts adShown as true.
     */
    private fun launchBatchDownload(bookId: String?, chapterId: Long?) {
        ReaderModule.contentService?.showBuyBatDownload(activity as FragmentActivity, bookId, chapterId, object : OnDismissListener {
            override fun onDismiss() {
                Logger.i(TAG, "showBatDownloadDialog onDismiss...", true)
                viewModel?.adShown?.postValue(true)
            }
        })
    }

    /**
     * Asks first whether the book is in a free-read period. Both callbacks switch to the UI thread
     * before they show a toast or start the login and download flow.
     */
    private fun showBatchDownload() {
        val isBind = ReaderModule.accountService?.isBindPhone() ?: false
        val bookId = viewModel?.bookInfo?.value?.id
        val ccid = viewModel?.textPosition?.value?.chapterId
        ReaderModule.contentService?.queryChapterFree(
            bookId?.toString(), object : CommonCallback<Boolean> {
                override fun onSuccess(canFree: Boolean?) {
                    Logger.i(TAG, "showBatDownLoad onSuccess data = $canFree", true)
                    activity?.runOnUiThread {
                        // Only an explicit true blocks the download. A false or null answer
                        // proceeds.
                        if (canFree == true) {
                            ReaderToast.makeTextWithMessage(
                                activity,
                                "限免中，暂不支持下载",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } else {
                            checkLoginAndDownload()
                        }
                    }
                }

                // A failed query is treated like a paid book, and the flow continues to login and
                // download.
                override fun onFailed(errorCode: Int, errorMsg: String) {
                    Logger.i(
                        TAG,
                        "showBatDownLoad onFailed code = $errorCode msg = $errorMsg",
                        true
                    )
                    activity?.runOnUiThread {
                        checkLoginAndDownload()
                    }
                }
            }
        )
    }

    /**
     * A vertical-only 300 ms TranslateAnimation. The animation is stored on the view, and its
     * start is posted so it runs once the pending visibility change is applied.
     */
    private fun animateSlide(view: View, fromY: Float, toY: Float) {
        val animation = TranslateAnimation(0f, 0f, fromY, toY)
        animation.duration = 300
        view.animation = animation
        post { animation.start() }
    }

    /**
     * Null entries are skipped. An empty call does nothing.
     */
    fun showViews(vararg views: View?) {
        if (views.isNullOrEmpty()) return
        views.forEach { it?.visibility = View.VISIBLE }
    }

    fun hideViews(vararg views: View?) {
        if (views.isNullOrEmpty()) return
        views.forEach { it?.visibility = View.GONE }
    }

    fun isViewVisible(view: View): Boolean {
        return view.visibility == View.VISIBLE
    }

    /**
     * Returns null for panel types never created.
     */
    fun getMenuView(type: Int) = menuParamsMap[type]?.view

    interface OnMenuListener {
        fun onMenuItemSelected(id: Int): Boolean
    }

    /**
     * Always returns four items in grid order: catalog, progress, settings and book club. The book
     * club badge comes from the view model's postCount, or 0. The flags on progress and settings
     * stay enabled until each has been clicked once.
     */
    fun getItemList(): List<MenuItem>? {
        val itemList: MutableList<MenuItem> = ArrayList<MenuItem>()
        var menuItem = MenuItem(
            8,
            "目录",
            R.drawable.xx_read_page_menu_dir,
            0,
            false,
            0,
            "catalog"
        )
        itemList.add(menuItem)

        menuItem = MenuItem(
            2,
            "进度",
            R.drawable.xx_read_page_menu_progress,
            0,
            false,
            0,
            "progress"
        )
        menuItem.enabled = !ReaderConfig.isProgressClicked()
        itemList.add(menuItem)

        menuItem =
            MenuItem(
                3,
                "设置",
                R.drawable.xx_read_page_menu_setting,
                0,
                false,
                0,
                "set"
            )
        menuItem.enabled = !ReaderConfig.isSettingClicked()
        itemList.add(menuItem)
        itemList.add(
            MenuItem(
                4,
                "书友圈",
                R.drawable.ic_xx_read_page_menu_book_commit,
                0,
                false,
                viewModel?.postCount?.value ?: 0,
                "book_club"
            )
        )
        return itemList
    }

    /**
     * Only the item with id 4 is updated, and the adapter is notified only when its count actually
     * changes.
     */
    fun setBookCommentCount(count: Int) {
        menuAdapter?.getMenuItems()?.forEach {
            if (it != null && it.id == 4 && it.badgeCount != count) {
                it.badgeCount = count
                menuAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * The shared dispatcher for grid cells and bar buttons. Known ids return true after starting
     * their action. Any other id, such as 10, returns false with no effect. Clicking progress or
     * settings stores the clicked state before opening its panel.
     */
    private fun onMenuItemClick(index: Int): Boolean {
        when (index) {
            1 -> {
                viewModel?.pageIndex?.postValue(1)
                return true
            }
            2 -> {
                ReaderConfig.setProgressClicked()
                showMenuPanel(index)
                viewModel?.pageIndex?.postValue(10)
                return true
            }
            3 -> {
                ReaderConfig.setSettingClicked()
                showMenuPanel(index)
                return true
            }
            4 -> {
                openBookComment()
                return true
            }
            5 -> {
                showBatchDownload()
                return true
            }
            6 -> {
                openMiscPage()
                return true
            }
            7 -> {
                addToBookshelf()
                return true
            }
            8 -> {
                showDirectory()
                return true
            }
            9 -> {
                showShareDialog()
                return true
            }
            11 -> {
                openBookService()
                return true
            }
            12 -> {
                onTtsPlayClick()
                return true
            }
        }
        return false
    }

    /**
     * Uses the laid-out height, or measures with unspecified specs when the view has not been laid
     * out yet, so the first slide still has a real distance.
     */
    private fun getViewHeight(view: View): Float {
        var height = view.height
        if (height == 0) {
            view.measure(0, 0)
            height = view.measuredHeight
        }
        return height.toFloat()
    }

    private fun getNavigationBarHeight() {
        if (Utils.hasNavigationBar(rootView.context)) {
            Utils.getNavigationBarHeight(rootView.context)
        }
    }

    /**
     * Keeps the system bars shown, makes the status bar fully transparent (color 0), and paints
     * the navigation bar in the theme's panel color.
     */
    private fun initImmersionBar() {
        val colorInt = ReadResUtils.resolveColor(
            context,
            ReadSettingHolder.theme.styleRes,
            ReadSettingHolder.theme.id,
            R.attr.colorPanel
        )
        Logger.d(TAG, "initImmersionBar color $colorInt themeId ${ReadSettingHolder.theme.id}")
        activity?.let {
            ImmersionBar.with(it)
                .hideBar(BarHide.FLAG_SHOW_BAR)
                .statusBarColorInt(0)
                .navigationBarColorInt(colorInt)
                .init()
        }
    }

    /**
     * Bar icons get the neutral content tint, the top bar and grid get the theme's panel color,
     * and the divider gets the border color at 12% alpha.
     */
    private fun applyTheme() {
        context?.let { ctx ->
            val iconColor =
                ColorStateList.valueOf(YWResUtil.getColor(ctx, R.color.neutral_content))
            backButton?.imageTintList = iconColor
            downloadButton?.imageTintList = iconColor
            moreButton?.imageTintList = iconColor

            val themeColor = ReadResUtils.resolveColor(
                ctx,
                ReadSettingHolder.theme.styleRes,
                ReadSettingHolder.theme.id,
                R.attr.colorPanel
            )
            topBar?.setBackgroundColor(themeColor)
            gridMenuView?.backgroundTintList = ColorStateList.valueOf(themeColor)

            val dividerColor =
                YWResUtil.getColor(ctx, R.color.neutral_border_transparent)
            bottomDivider?.setBackgroundColor(YWColorUtil.getAlphaColor(dividerColor, 0.12f))
        }
    }

    /**
     * Shows the active bookshelf icon only when the service positively reports the book is not
     * shelved. A missing service falls into the dimmed branch. With no book id, the button is left
     * as it is.
     */
    private fun updateBookshelfButton() {
        val bookId = viewModel?.bookInfo?.value?.id ?: return
        val shelfService = YWRouter.getProvider(IBookshelfApi::class.java)
        if (shelfService?.isBookOnShelf(bookId.toString()) == false) {
            addBookshelfButton?.setImageResource(R.drawable.xx_ic_read_page_shelf)
            addBookshelfButton?.alpha = 1f
            addBookshelfButton?.isClickable = true
        } else {
            addBookshelfButton?.setImageResource(R.drawable.ic_already_added_bookshelf)
            addBookshelfButton?.alpha = 0.2f
            addBookshelfButton?.isClickable = false
        }
    }

    /**
     * Themes the rounded upper panel, the three shortcut icons and their backgrounds, and the role
     * and listen badges. All three shortcuts share one drawable instance.
     */
    private fun setInitialTheme() {
        context?.let { ctx ->
            val iconColor =
                ColorStateList.valueOf(YWResUtil.getColor(ctx, R.color.neutral_content))

            listenIcon?.imageTintList = iconColor
            presentIcon?.imageTintList = iconColor
            roleIcon?.imageTintList = iconColor

            val backgroundColor = ReadResUtils.resolveColor(
                context,
                ReadSettingHolder.theme.styleRes,
                ReadSettingHolder.theme.id,
                R.attr.colorPanel
            )
            val topBarRadius = YWResUtil.getDimension2(menuContext, R.dimen.common_dp_16)
            val topBg = ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(backgroundColor)
                .setCornerRadii(topBarRadius, topBarRadius, 0f, 0f)
                .build()
            upstairsLayout?.background = topBg

            val baseColor = YWResUtil.getColor(menuContext, R.color.neutral_content)
            val iconRadius = YWResUtil.getDimension2(menuContext, R.dimen.common_dp_14).toInt()
            // The shortcut background is the content color at alpha 17 of 255, so it is a faint
            // tint of the icon color.
            val iconBg = ColorDrawableUtils.ShapeDrawableBuilder()
                .setSolidColor(ColorUtils.setAlphaComponent(baseColor, 17))
                .setCornerRadius(iconRadius)
                .build()
            roleLayout?.background = iconBg
            giftLayout?.background = iconBg
            tingLayout?.background = iconBg

            val hintColor = ReadResUtils.resolveColor(
                context,
                ReadSettingHolder.theme.styleRes,
                ReadSettingHolder.theme.id,
                R.attr.colorHighlight
            )
            val hintCorner = toDimensionInt(7)
            // Three corners of each badge bubble are rounded by hintCorner and the fourth is
            // square.
            roleHintText?.background = BubbleDrawable(
                hintColor,
                BubbleDrawable.CornerRadius(hintCorner, hintCorner, hintCorner, 0)
            )
            tingHintText?.background = BubbleDrawable(
                hintColor,
                BubbleDrawable.CornerRadius(hintCorner, hintCorner, hintCorner, 0)
            )
            val hintTextColor = YWResUtil.getColor(menuContext, R.color.reader_basic_background)
            roleHintText?.setTextColor(hintTextColor)
            tingHintText?.setTextColor(hintTextColor)

        }
    }

    /**
     * Bar buttons map to dispatcher ids: back 1, download 5, more 9, bookshelf 7, role 11, gift 6,
     * listen 12.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.reader_page_back -> onMenuItemClick(1)
            R.id.reader_page_download -> onMenuItemClick(5)
            R.id.reader_page_more -> onMenuItemClick(9)
            R.id.reader_page_add_bookshelf -> onMenuItemClick(7)

            R.id.layout_role -> onMenuItemClick(11)
            R.id.layout_gift -> onMenuItemClick(6)
            R.id.layout_ting -> onMenuItemClick(12)
        }
        // The click is tracked for every view passed in, including ids not matched above.
        EventTrackAgent.onClick(v)
    }

    /**
     * On host destruction, an open bubble is counted as seen by storing the time and disabling
     * prompts. Any pending show is cancelled before the bubble is closed.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    @Keep
    fun onRelease() {
        Logger.i(TAG, "onRelease")
        if (hintMultiVoiceBubble?.isShowing == true) {
            ReaderConfig.setLastHintMultiVoiceTimeStamp(System.currentTimeMillis())
            hintPromptEnabled = false
        }
        tingLayout?.removeCallbacks(hideRunnable)
        hintMultiVoiceBubble?.close()
    }

    /**
     * An open bubble is dismissed on resume only while TTS is playing, and that also counts as
     * seen.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    @Keep
    fun onResume() {
        Logger.i(TAG, "onResume")
        if (ReaderModule.ttsService?.isPlaying() == true) {
            if (hintMultiVoiceBubble?.isShowing == true) {
                ReaderConfig.setLastHintMultiVoiceTimeStamp(System.currentTimeMillis())
                hintPromptEnabled = false
                hintMultiVoiceBubble?.close()
            }
        }
    }

    /**
     * Marks the role hint as used, both in memory and in config, before opening the book page, so
     * the badge hides at once.
     */
    private fun openBookService() {
        roleHintShown = false
        ReaderConfig.setRoleHintTimestamp(System.currentTimeMillis())
        updateRoleHintVisibility()
        ReaderModule.bookstoreService?.openBookReader(context, viewModel?.bookInfo?.value?.id)
    }

    private fun openMiscPage() {
        activity?.let { hostActivity ->
            ReaderModule.miscService?.openReaderAt(hostActivity, viewModel?.bookInfo?.value?.id, viewModel?.textPosition?.value?.chapterId, 0)
        }
    }

    /**
     * Fixed click stats for the six bar controls share one x5 JSON built from the start book id.
     * tingLayout's data is instead built when collected.
     */
    private fun bindStatistics(view: View) {
        val bookId = viewModel?.startParams?.bookId ?: ""
        val x5 = StatisticsUtils.buildBidJson(bookId.toString())
        StatisticsBinder.bindStatistical(
            this.backButton,
            AppStaticButtonStat("return", x5)
        )
        StatisticsBinder.bindStatistical(
            this.moreButton,
            AppStaticButtonStat("more", x5)
        )
        StatisticsBinder.bindStatistical(
            this.roleLayout,
            AppStaticButtonStat("role", x5)
        )
        StatisticsBinder.bindStatistical(
            this.giftLayout,
            AppStaticButtonStat("give_gift", x5)
        )
        StatisticsBinder.bindStatistical(
            this.addBookshelfButton,
            AppStaticButtonStat("add_bookshelf", x5)
        )
        StatisticsBinder.bindStatistical(
            this.downloadButton,
            AppStaticButtonStat("download", x5)
        )
        // This block runs at collection time. bid and ccid therefore reflect the current book and
        // chapter info, and LinkedHashMap keeps bid before ccid in the JSON.
        StatisticsBinder.bindStatistical(
            this.tingLayout,
            {
                val data = LinkedHashMap<String, String>()
                data.put("bid", viewModel?.bookInfo?.value?.id?.toString() ?: "")
                data.put("ccid", viewModel?.chapterInfo?.value?.ccid?.toString() ?: "")
                it.setData("dt", "button")
                it.setData("did", "listen")
                it.setData("x2", "3")
                it.setData("x5", Gson().toJson(data))
            }
        )
    }

    /**
     * Auto reading is stopped first, with a toast. A paused session for this same book is resumed
     * as it is. Otherwise playback starts fresh from the adjusted position.
     */
    private fun onTtsPlayClick() {
        val bookInfo = viewModel?.bookInfo?.value
        var pos = viewModel?.textPosition?.value
        val isAutoRead =
            viewModel?.bookReader?.viewController?.isAutoReading() == true
        if (isAutoRead) {
            ReaderToast.makeTextWithMessage(context, "已退出自动阅读", Toast.LENGTH_SHORT).show()
            viewModel?.autoReadAction?.postValue(AutoReadAction.CLOSE)
        }

        // With no book info, the comparison id is -1, so a paused session does not count as this
        // book's.
        val isPausedCurrentBook =
            ReaderModule.ttsService?.isPaused() == true &&
                ReaderModule.ttsService?.getBookInfo()?.id == (bookInfo?.id ?: -1L)
        if (isPausedCurrentBook) {
            ReaderModule.ttsService?.start(context, null)
        } else {
            pos = adjustPositionForChapter(pos)
            ReaderModule.ttsService?.start(
                context,
                TtsStartParams().apply {
                    bookId = bookInfo?.id
                    ccid = pos?.chapterId
                    offset = pos?.chapterOffset
                }
            )
        }
        Logger.d(TAG, "on tts play click [${bookInfo?.id} $pos]")
    }

    /**
     * Returns the position unchanged unless its chapter differs from the chapter manager's current
     * one and the last current page's first line has lineIndex 1004. In that case,
     * setRelativeOffset is called on this same object with the current chapter and offset 0, and
     * that object is returned.
     */
    private fun adjustPositionForChapter(position: QTextPosition?): QTextPosition? {
        position ?: return null
        val currentChapterId = viewModel?.chapterManager?.getCurrentChapter() ?: return position
        if (position.chapterId == currentChapterId) return position
        val pages = viewModel?.bookReader?.viewController?.getCurrentPages() ?: return position
        val lastPage = pages.lastOrNull()
        val firstLine = lastPage?.firstLine
        if (firstLine != null && firstLine.lineIndex == 1004) {
            position.setRelativeOffset(currentChapterId, 0)
        }
        return position
    }
}
