/*
 * Implements the reader's bottom settings panel: brightness, font size, system font, page-turn
 * mode, dark mode, reading background theme, more settings, and a shortcut to the theme shop. The
 * init block inflates the layout and then runs setup steps in a set order. Each step reads
 * ReaderConfig and the activity-scoped ReaderViewModel. User changes are written back to
 * ReaderConfig and announced to the reader through LiveData posts on the view model, such as
 * pageConfig, theme and menuVisible. A SubmenuGridView child lists fonts or page-turn modes, and
 * ThemeAdapter draws the background swatches. Every handler also binds click-statistics names
 * through StatisticsBinder and reports the click with EventTrackAgent.
 */
package com.xx.reader.read.ui.view

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.AsyncTask
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import androidx.core.view.children
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.common.qurl.URLCenter
import com.qq.reader.common.stat.RDMStatMapUtil
import com.qq.reader.common.stat.StatisticsUtils
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.view.nightmode.NightModeConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.HookToast
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.ReaderToast
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor
import com.xx.reader.api.plugin.OnlineFontInfo
import com.xx.reader.api.service.IAccountService
import com.xx.reader.common.DownloadTask
import com.xx.reader.darkmode.DarkModeManager
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.cache.TypefaceCache
import com.xx.reader.read.config.FlipMode
import com.xx.reader.read.config.PageConfig
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.config.ReaderTheme
import com.xx.reader.read.ui.INoDoubleOnClickListener
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.ReadingMoreSettingFragment
import com.xx.reader.read.ui.menu.IMenuViewFace
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.adjustColorAlpha
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnBitmapListener
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.framework.utils.DeviceUtil

import java.io.File

/**
 * Full-screen overlay whose settings panel is settingContainer, held at the bottom; it starts GONE
 * and is shown and hidden by show and hide. When it is built from a ComponentActivity, it shares
 * that activity's ReaderViewModel; with any other context, viewModel and activity stay null, and
 * every view-model post or window change becomes a no-op.
 */
class SubmenuSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookFrameLayout(context, attrs, defStyleAttr), IMenuViewFace {
    companion object {
        /**
         * Log tag used by the font download callbacks.
         */
        private const val TAG = "SubmenuSettingView"
    }
    /**
     * Highest theme index that updateThemeList draws. The loop is inclusive, so 4 gives five
     * swatches and 5 gives six. Zero means "not yet decided": the value is then derived from the
     * current theme id on the next updateThemeList call.
     */
    var showThemeCount = 0
    private var activity: ComponentActivity? = null
    private var viewModel: ReaderViewModel? = null
    private val settingContainer: ConstraintLayout
    //亮度跟随系统
    private val followSystemText: TextView
    //系统字体
    private val systemTypefaceText: TextView
    private val darkModeText: TextView
    private val switchStyleText: TextView
    private val moreSettingText: TextView
    private val moreSettingReddot : ImageView?
    private val brightnessSeekBar: SeekBarView
    private val textSizeSeekBar: SeekBarView
    private val backgroundRecyclerView: RecyclerView
    private val themeAdapter: ThemeAdapter = ThemeAdapter()

    private val darkModeSwitch: SwitchButtonView
    private val moreSettingContainer:FrameLayout
    //我的  提示红点
    private val userMenuReddot:ImageView?
    private val moreThemeSettingText : TextView
    /**
     * Physical display height in pixels, from the system resources. Both slide animations use it
     * as the distance below the screen that the panel moves from or to.
     */
    val screenHeight = Resources.getSystem().displayMetrics.heightPixels.toFloat()
    /**
     * Last font size seen while the text-size thumb is dragged; it is used only to fire
     * onStepChanged once per step change.
     */
    private var lastTextSize = 10
    /**
     * Font size that is actually applied and saved. It is compared against the dragged value so
     * that an unchanged size is not saved or posted again.
     */
    private var textSize = 10
    /**
     * Allowed font sizes; the text-size seek bar maps its 0..1 progress onto these 18 entries.
     * Index i sits at progress i/17, so 16 (index 6) sits at about 0.353, and progress 1.0 gives
     * 40.
     */
    private val textSizeList = arrayListOf<Int>(10,11,12,13,14,15,16,17,18,19,20,22,24,27,30,33,36,40)
    private val submenuGridView :SubmenuGridView


    /**
     * Mirrors ReaderConfig.isFollowSysBrightness for this view. refreshThemeViews uses it to
     * choose the full or the dimmed tint for the follow-system icon.
     */
    private var brightnessFollowSystem = false
    /**
     * Font download currently in flight, if any. A new font tap cancels it, and so does hide.
     */
    private var downloadTask : DownloadTask? = null
    /**
     * Book id from the view model's start parameters, or an empty string when there are none; it
     * feeds x5Bid and the grid's statistics.
     */
    private val bookId: Any

    /**
     * Statistics JSON built once from bookId; it is attached to every button statistic in this
     * view.
     */
    private val x5Bid: String

    /**
     * Theme whose colors the panel is drawn with. It starts from ReaderConfig.readerTheme and is
     * reassigned when a swatch is tapped. Because it is declared above the init block, it is
     * already set when SubmenuGridView is built there.
     */
    var selectedTheme: ReaderTheme = ReaderConfig.readerTheme

    /**
     * Id of the downloadable (dynamic) theme shown in the sixth swatch slot; -1 until
     * updateThemeList sees a current theme id above 4.
     */
    var dynamicThemeId = -1
    /**
     * A single fragment instance that is reused every time "more settings" is opened.
     */
    private val moreSettingFragment = ReadingMoreSettingFragment()
    /**
     * The statistic name is chosen from the switch state before the toggle: if it is checked now,
     * the tap closes dark mode. The switch is flipped locally, and then DarkModeManager switches
     * the app mode with its mask effect.
     */
    private fun onDarkModeClick(view: View) {
        if (darkModeSwitch.isChecked) {
            StatisticsBinder.bindStatistical(darkModeText,AppStaticButtonStat("dark_mode_close",x5Bid))
        }else{
            StatisticsBinder.bindStatistical(darkModeText,AppStaticButtonStat("dark_mode_open",x5Bid))
        }
        darkModeSwitch.toggle()

        DarkModeManager.toggleDarkModeWithMask(activity)
        reportClick(view)
    }
    /**
     * Toggles "follow system brightness". Turning it off writes the current seek bar progress back
     * through setCurProgress, so the slider's value takes over from the system brightness.
     */
    private fun onBrightnessFollowClick(view: View){
        if(brightnessFollowSystem){
            StatisticsBinder.bindStatistical(followSystemText,AppStaticButtonStat("brightness_follow_system_close",x5Bid))
            disableFollowSystemBrightness()
            val progress = brightnessSeekBar.getCurProgress()
            brightnessSeekBar.setCurProgress(progress)
        }else{
            StatisticsBinder.bindStatistical(followSystemText,AppStaticButtonStat("brightness_follow_system_open",x5Bid))
            enableFollowSystemBrightness()
        }
        reportClick(view)
    }
    /**
     * Opens the grid as a font list, built from the view model's online fonts. A font is marked
     * selected when its id equals ReaderConfig.fontFamily, and its size string is shown as the
     * description. Event type 1 tells initGridListener's handler to treat a tap as a font choice.
     */
    private fun onFontClick(view: View){
        submenuGridView.setTitle("字体")
        val dataList = ArrayList<SubmenuGridView.SubmenuGridBean>()
        // A missing list, or a value that is not a List, falls back to an empty list, so the grid
        // opens empty instead of failing.
        val fontList = viewModel?.fontList?.value as? List<OnlineFontInfo> ?: arrayListOf()
        val currentConfigFont = ReaderConfig.fontFamily
        fontList.forEach {
            dataList.add(
                SubmenuGridView.SubmenuGridBean(
                    it.name ?: "",
                    it.size ?: "",
                    it.id == currentConfigFont ,
                    1,
                    it,
                    it.icon
                )
            )
        }
        submenuGridView.setGridData(dataList)
        // 1：字体列表
        submenuGridView.setStatisticsType(1,bookId)
        submenuGridView.showWithTheme(selectedTheme)
        reportClick(view)
    }
    /**
     * Page-turn mode cannot be changed while auto reading is active; in that case only a toast is
     * shown, which matches the dimmed style that applyThemeColors gives this item.
     */
    private fun onFlipClick(view: View){
        val isAutoReading = viewModel?.bookReader?.viewController?.isAutoReading() ?: false
        if (isAutoReading) {
            ReaderToast.makeTextWithMessage(context,"请先退出自动阅读模式", Toast.LENGTH_SHORT).show()
        } else {
            submenuGridView.setTitle("翻页方式")
            val dataList = ArrayList<SubmenuGridView.SubmenuGridBean>()
            val currentConfigFlip = ReaderConfig.flipMode
            // One entry per FlipMode value, with the configured mode pre-selected. Event type 2
            // routes taps to the flip branch of the grid handler.
            FlipMode.values().forEach {
                dataList.add(
                    SubmenuGridView.SubmenuGridBean(
                        it.modeName,
                        "",
                        it == currentConfigFlip,
                        2,
                        it
                    )
                )
            }
            submenuGridView.setGridData(dataList)
            // 2：翻页方式列表
            submenuGridView.setStatisticsType(2,bookId)
            submenuGridView.showWithTheme(selectedTheme)
        }

        reportClick(view)
    }
    /**
     * Clears the red dot for good through ReaderConfig, then slides ReadingMoreSettingFragment
     * into more_setting_container. This works only when the host is a FragmentActivity.
     */
    private fun onMoreSettingClick(view: View){

        ReaderConfig.setMoreSettingClicked()
        moreSettingReddot?.visibility = GONE
        if(activity is FragmentActivity) {
            val beginTransaction =
                (activity as FragmentActivity).supportFragmentManager
            // Any fragment already under this tag is removed synchronously with commitNow before
            // the add is queued. Re-adding moreSettingFragment while it is still attached would
            // make the fragment manager throw, because that same instance is what the tag usually
            // finds.
            val oldReadingMoreSettingFragment =
                beginTransaction.findFragmentByTag(ReadingMoreSettingFragment.getTag())
            if (oldReadingMoreSettingFragment != null) {
                beginTransaction.beginTransaction().remove(oldReadingMoreSettingFragment)
                    .commitNowAllowingStateLoss()
            }
            (activity as FragmentActivity).supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
                .add(
                    R.id.more_setting_container,
                    moreSettingFragment,
                    ReadingMoreSettingFragment.getTag()
                ).commitAllowingStateLoss()
            // Marks the fragment as showing right after the add is queued, before the transaction
            // has actually run.
            moreSettingFragment.isShowing = true
        }
        reportClick(view)
    }
    /**
     * Marks the dynamic-theme entry as visited, which keeps userMenuReddot hidden on later inits.
     * It then opens the user center at once if a phone number is bound; otherwise it asks for
     * login first. A failed login does nothing.
     */
    private fun onThemeShopClick(view: View){
        ReaderConfig.setReadThemeDynamic()
        val isBindPhone = ReaderModule.accountService?.isBindPhone() ?: false
        if (isBindPhone) {
            openUserCenter()
        } else {
            ReaderModule.accountService?.let {
                activity?.let { act ->
                    it.login(act,object : IAccountService.LoginCallback{
                        override fun onSuccess() {
                            openUserCenter()
                        }

                        override fun onFailed() {

                        }
                    })
                }
            }
        }
        reportClick(view)
    }
    /**
     * The order matters here. Ids and statistics JSON come first, then the views are inflated and
     * bound. initDarkModeSwitch must run before initRecyclerView, because updateThemeList reads
     * the switch to choose day or dark previews. initSettingValues must run before initStatistics,
     * so that the reported text size is the saved one and not the default 10.
     */
    init {
        visibility = GONE
        if(context is ComponentActivity){
            activity = context
            viewModel = ViewModelProvider(context)[ReaderViewModel::class.java]
        }
        // Without a view model, bookId falls back to an empty string, so x5Bid is still built.
        val run = this.viewModel?.startParams
        this.bookId = run?.bookId ?: ""
        this.x5Bid = StatisticsUtils.buildBidJson(bookId.toString())

        LayoutInflater.from(context).inflate(R.layout.submenu_setting_view, this, true)
        settingContainer = findViewById(R.id.setting_container)
        followSystemText = findViewById(R.id.text_follow_system)
        systemTypefaceText = findViewById(R.id.text_system_typeface)
        darkModeText = findViewById(R.id.text_dark_mode)
        switchStyleText = findViewById(R.id.text_switch_style)
        moreSettingText = findViewById(R.id.more_setting)
        moreSettingReddot = findViewById(R.id.xx_more_setting_menu_reddot)
        brightnessSeekBar = findViewById(R.id.seekbar_brightness)
        textSizeSeekBar = findViewById(R.id.seekbar_textsize)
        backgroundRecyclerView = findViewById(R.id.backgound_recyclerview)
        darkModeSwitch = findViewById(R.id.switch_dark_mode)
        moreSettingContainer = findViewById(R.id.more_setting_container)
        userMenuReddot = findViewById(R.id.xx_user_read_menu_reddot)
        moreThemeSettingText = findViewById(R.id.more_theme_setting)
        // The grid is built with the current selectedTheme and attached to this view later, in
        // initGridListener.
        submenuGridView = SubmenuGridView(context,null,0,selectedTheme)
        initView()
        applyThemeColors()
        //更新字体
        updateTypeface(ReaderConfig.fontFamily)
        updateSwitchColors()
        initDarkModeSwitch()
        initRecyclerView()
        initEvent()
        initSettingValues()
        styleSeekBar(brightnessSeekBar)
        styleSeekBar(textSizeSeekBar)
        initGridListener()
        initStatistics()

    }
    /**
     * Dims the follow-system icon to 20% alpha and saves the off state. The window brightness is
     * left unchanged here; the brightness slider sets it.
     */
    private fun disableFollowSystemBrightness() {
        //关闭"亮度跟随系统"
        brightnessFollowSystem = false
        TextViewCompat.setCompoundDrawableTintList(followSystemText,
            ColorStateList.valueOf(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content),0.2f))
        )
        //亮度跟随系统：true 关闭：false
        ReaderConfig.isFollowSysBrightness = false
    }
    /**
     * Clears the window brightness override so the system brightness applies again. The attributes
     * are assigned back to the window because changes to the LayoutParams object take effect only
     * through setAttributes.
     */
    private fun enableFollowSystemBrightness() {
        brightnessFollowSystem = true
        TextViewCompat.setCompoundDrawableTintList(followSystemText,
            ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content))
        )
        ReaderConfig.isFollowSysBrightness = true
        val attr = activity?.window?.attributes
        attr?.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE
        activity?.window?.attributes = attr
    }
    /**
     * Repaints the panel with the current selectedTheme: the panel color with its top corners
     * rounded by 16dp, light rounded item backgrounds, and icon tints. followSystemText's icon
     * tint is not set here; refreshThemeViews handles it.
     */
    private fun applyThemeColors() {
        settingContainer.background = BubbleDrawable(ReadResUtils.resolveColor(context,selectedTheme.styleRes,selectedTheme.id,R.attr.colorPanel), BubbleDrawable.CornerRadius(16.toDimensionInt(), 16.toDimensionInt(), 0, 0))
        // One rounded background at 4% alpha of the neutral content color, used by five of the
        // item labels.
        val itemBackground = BubbleDrawable(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content),0.04f), BubbleDrawable.CornerRadius(14.toDimensionInt(), 14.toDimensionInt(), 14.toDimensionInt(), 14.toDimensionInt()))
        followSystemText.background = itemBackground
        systemTypefaceText.background = itemBackground
        switchStyleText.background = itemBackground
        moreSettingText.background = itemBackground
        moreThemeSettingText.background = itemBackground
        darkModeText.background = BubbleDrawable(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content),0.04f), BubbleDrawable.CornerRadius(14.toDimensionInt(), 14.toDimensionInt(), 14.toDimensionInt(), 14.toDimensionInt()))

        TextViewCompat.setCompoundDrawableTintList(
            systemTypefaceText,
            ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content_medium))
        )

        TextViewCompat.setCompoundDrawableTintList(
            moreSettingText,
            ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content_medium))
        )
        TextViewCompat.setCompoundDrawableTintList(
            moreThemeSettingText,
            ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content_medium))
        )

        // While auto reading, the page-turn item's icon and text are drawn at 20% alpha to show it
        // is disabled; onFlipClick refuses the change in that state.
        val isAutoReading = viewModel?.bookReader?.viewController?.isAutoReading() ?: false
        if (isAutoReading) {
            TextViewCompat.setCompoundDrawableTintList(
                switchStyleText,
                ColorStateList.valueOf(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content_medium),0.2f))
            )
            switchStyleText.setTextColor(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content),0.2f))
        } else {
            TextViewCompat.setCompoundDrawableTintList(
                switchStyleText,
                ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content_medium))
            )
            switchStyleText.setTextColor(YWResUtil.getColor(context, R.color.neutral_content))
        }


    }

    /**
     * Attaches the font/flip grid to this view and handles its item taps. The event id set by
     * onFontClick (1) or onFlipClick (2) decides how originBean is read.
     */
    private fun initGridListener(){
        submenuGridView.attachTo(this)
        submenuGridView.setOnClickListener(object : SubmenuGridView.OnClickListenerWithEventID{
            override fun onItemClick(
                holder: SubmenuGridView.ProgressImageAdapter.ViewHolder,
                position: Int,
                dataList: List<SubmenuGridView.SubmenuGridBean>,
                eventID: Int,
                adapter: SubmenuGridView.ProgressImageAdapter
            ) {
                // Each branch checks the bean's type, so a tap whose bean does not match the event
                // id is ignored.
                val originBean = dataList[position].originBean
                // 1：字体，2：翻页方式
                when(eventID){
                    // Flip mode: the selection is marked and saved, the whole panel is closed, and
                    // a turn-page update event is posted so the reader switches its page
                    // animation.
                    2 -> {
                        if(originBean is FlipMode){
                            adapter.setSelectedPosition(position)
                            adapter.notifyDataSetChanged()
                            ReaderConfig.flipMode = originBean
                            hide()
                            viewModel?.pageConfig?.postValue(PageConfig.TURN_PAGE_UPDATE_EVENT)
                            StatisticsBinder.bindStatistical(holder.itemView,AppStaticButtonStat(originBean.did,x5Bid))
                        }
                    }
                    // Font: an existing file, or id -1 (the default font, see updateTypeface), is
                    // applied at once. Otherwise the .ttf is downloaded first and applied in
                    // onComplete.
                    1 -> {
                        if(originBean is OnlineFontInfo){

                            // Only one font download runs at a time; an unfinished earlier
                            // download is cancelled before a new one starts, or before a local
                            // font is applied.
                            downloadTask?.let {
                                if(it.status != AsyncTask.Status.FINISHED){
                                    it.cancel(true)
                                }
                            }

                            // The local font file path is the font service's getName() followed by
                            // the font id and ".ttf"; updateTypeface and getDefaultTypeface build
                            // paths the same way.
                            val filePath = "${ReaderModule.fontService?.getName()}${originBean.id}.ttf"
                            if(!File(filePath).exists() && originBean.id != -1){
                                downloadTask = DownloadTask(originBean.getPluginUrl(),File(filePath),object : DownloadTask.DownloadListener{
                                    override fun onStart() {
                                        Logger.i(TAG,"开始下载：${originBean.name}")
                                    }

                                    override fun onProgress(total: Long, downloaded: Long) {
                                        // Integer percent from byte counts, for example 512 of
                                        // 2048 bytes gives 512*100/2048 = 25.
                                        val progress = (downloaded * 100 /total).toInt()
                                        Logger.i(TAG,"正在下载${originBean.name}:${progress}")
                                        holder.setProgress(progress)
                                    }

                                    // Resets the progress overlay, selects the row, clears its
                                    // size text now that the font is local, clears the view
                                    // model's font selection for this id, and then applies the
                                    // font.
                                    override fun onComplete(file: File?) {
                                        Logger.i(TAG,"下载完成了：${originBean.name}")
                                        holder.setProgress(0)
                                        adapter.setSelectedPosition(position)
                                        dataList[position].itemDesc = ""
                                        adapter.notifyDataSetChanged()
                                        viewModel?.clearFontSelection(originBean.id)
                                        applyTypeface(originBean.id)
                                    }

                                    // Any partial file is deleted so that the next tap sees no
                                    // file and downloads again. Only error code 0 shows the
                                    // network-failure toast.
                                    override fun onError(errorCode: Int) {
                                        Logger.i(TAG,"下载被取消：${originBean.name}")
                                        holder.setProgress(0)
                                        if(File(filePath).exists()){
                                            File(filePath).delete()
                                        }
                                        if(errorCode == 0){
                                            // onError may arrive on a worker thread, so the toast
                                            // is posted to the main thread.
                                            post {
                                                HookToast.makeText(
                                                    context,
                                                    "网络异常，字体下载失败，请点击重试",
                                                    Toast.LENGTH_SHORT
                                                ).show()
                                            }
                                        }
                                    }
                                })
                                downloadTask?.execute()
                            }else{
                                // The font is local (or it is the default), so the row is selected
                                // and the font applied straight away, with no download.
                                adapter.setSelectedPosition(position)
                                dataList[position].itemDesc = ""
                                adapter.notifyDataSetChanged()
                                applyTypeface(originBean.id)
                            }

                            StatisticsBinder.bindStatistical(holder.itemView,AppStaticButtonStat("font_type",x5Bid+";"+originBean.name))
                        }

                    }
                }
            }
        })
    }

    /**
     * Keeps the grid panel at least as tall as the settings panel, measured after each layout
     * pass.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        submenuGridView.setMinHeight(settingContainer.measuredHeight)
    }


    private fun reportClick(view: View){
        EventTrackAgent.onClick(view)
    }
    /**
     * Detaches this view from any earlier parent before adding it. ViewGroup.addView throws if the
     * child already has a parent, so the menu can be moved between containers. It fills the new
     * parent and is gravity-anchored at the bottom.
     */
    override fun createView(parent: ViewGroup): View {
        val oldParent = getParent()
        if(oldParent is ViewGroup){
            oldParent.removeView(this)
        }
        parent.addView(this, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM))
        return this
    }

    override fun getType(): Int {
        return 3
    }

    /**
     * Builds a fixed, non-scrolling grid of theme swatches: 6 columns when the current theme id is
     * above 4 (a dynamic theme), otherwise 5. This matches the item count that updateThemeList
     * produces.
     */
    private fun initRecyclerView() {
        val defaultThemeId = ReaderConfig.readerTheme.id
        val spanCount = if(defaultThemeId > 4) 6 else 5
        backgroundRecyclerView.layoutManager = object : GridLayoutManager(context,spanCount,RecyclerView.VERTICAL,false){
            override fun canScrollVertically(): Boolean {
                return false
            }
        }

        backgroundRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration(){
            override fun getItemOffsets(
                outRect: Rect,
                position: Int,
                parent: RecyclerView
            ) {
                super.getItemOffsets(outRect, position, parent)
                // Every swatch has a 7dp top offset and a 4dp right offset; all but the first also
                // have a 4dp left offset, so the row starts flush with the panel edge.
                if(position !=0){
                    outRect.set(4.toDimensionInt(),7.toDimensionInt(),4.toDimensionInt(),0)
                }else{
                    outRect.set(0.toDimensionInt(),7.toDimensionInt(),4.toDimensionInt(),0)
                }
            }
        })

        backgroundRecyclerView.adapter = themeAdapter
        // A swatch tap updates selectedTheme and the saved theme, posts it to the view model so
        // the page redraws, and repaints this panel.
        selectedTheme = ReaderConfig.readerTheme
        themeAdapter.setOnThemeItemClick(object : OnThemeItemClick {
            override fun onThemeClick(theme: ReaderTheme) {
                selectedTheme = theme
                ReaderConfig.readerTheme = theme
                viewModel?.theme?.postValue(theme)
                refreshThemeViews()
            }

        })

        updateThemeList()
    }


    /**
     * Rebuilds the swatch list from scratch. Each entry carries the theme, whether it is selected,
     * and the colors from that theme's style. An entry also carries either a bundled preview (the
     * day or the dark variant, following the switch) or, for the dynamic slot, a remote image URL.
     */
    fun updateThemeList(){
        val dataList = ArrayList<ThemeAdapterBean>()
        val defaultThemeId = ReaderConfig.readerTheme.id

        // Derived only once: with a current theme id of 7, showThemeCount becomes 5 and
        // dynamicThemeId becomes 7, so indices 0..5 produce six swatches. With id 2, it becomes 4,
        // giving five swatches and no dynamic slot.
        if(showThemeCount == 0){
            showThemeCount = if(defaultThemeId > 4) 5 else 4
        }
        if(defaultThemeId >4){
            dynamicThemeId = defaultThemeId
        }


        for( index in 0..showThemeCount){
            // Index 5 is the dynamic-theme slot and resolves dynamicThemeId; every other index
            // resolves the theme with that same id.
            val theme = if(index == 5) ReaderTheme.resolveTheme(dynamicThemeId) else ReaderTheme.resolveTheme(index)

            val selected = selectedTheme.id == theme.id

            val bgColor = ReadResUtils.resolveColor(context,theme.styleRes,theme.id,R.attr.colorBackground)
            val strokeColor = ReadResUtils.resolveColor(context,theme.styleRes,theme.id,R.attr.colorHighlight)

            // The preview resource follows the dark-mode switch and not the app's night flag,
            // while the remote URL below follows NightModeConfig.
            val bgDrawable = if(!darkModeSwitch.isChecked) theme.previewRes else theme.darkPreviewRes

            // 动态主题：夜间模式取夜间图片，白天模式取白天图片
            val url: String? = if(index>4 && dynamicThemeId>4){
                val nightMode = NightModeConfig.isNightMode(context)
                val themeData = ReaderModule.readBackgroundService?.getThemeData(dynamicThemeId)
                if (nightMode) {
                    themeData?.viewBackgroundImagePath?.darkReaderToolPath
                } else {
                    themeData?.viewBackgroundImagePath?.dayReaderToolPath
                }
            } else {
                ""
            }

            dataList.add(ThemeAdapterBean(theme,selected,bgColor,strokeColor,bgDrawable,url))
        }

        themeAdapter.setData(dataList)

    }

    /**
     * Data for one theme swatch. bgDrawable is a bundled preview resource id or null. url is a
     * remote preview that is non-empty only for the dynamic slot. bgColor and strokeColor are
     * resolved from the theme's style.
     */
    data class ThemeAdapterBean(
        val theme : ReaderTheme,
        val selected : Boolean,
        val bgColor : Int,
        val strokeColor : Int ,
        val bgDrawable: Int? ,
        val url: String?
    )

    /**
     * Reapplies every theme-dependent color after selectedTheme changes. The follow-system tint is
     * redone here because applyThemeColors leaves it alone.
     */
    fun refreshThemeViews() {
        applyThemeColors()
        styleSeekBar(brightnessSeekBar)
        styleSeekBar(textSizeSeekBar)
        updateSwitchColors()
        if (brightnessFollowSystem) {
            TextViewCompat.setCompoundDrawableTintList(
                followSystemText,
                ColorStateList.valueOf(YWResUtil.getColor(context, R.color.neutral_content))
            )
        } else {
            TextViewCompat.setCompoundDrawableTintList(
                followSystemText,
                ColorStateList.valueOf(adjustColorAlpha(YWResUtil.getColor(context, R.color.neutral_content),0.2f))
            )
        }
    }
    /**
     * Track and fill use the neutral content color, the thumb takes the current theme's panel
     * color, and the stroke uses the transparent neutral border. A final invalidate redraws the
     * bar with the new colors.
     */
    private fun styleSeekBar(view: SeekBarView) {
        view.changeBgColor(YWResUtil.getColor(context, R.color.neutral_content))
            .changeFgColor(YWResUtil.getColor(context, R.color.neutral_content))
            .changeThumbColor(ReadResUtils.resolveColor(context,selectedTheme.styleRes,selectedTheme.id,R.attr.colorPanel))
            .changeStrokeColor(YWResUtil.getColor(context, R.color.neutral_border_transparent)).invalidate()
    }

    /**
     * Seeds the dark-mode switch from the misc service, and defaults to unchecked when the service
     * is null.
     */
    private fun initDarkModeSwitch() {
        darkModeSwitch.isChecked = ReaderModule.miscService?.isAppForeground() ?: false
    }
    /**
     * Binds page-level statistics parameters to this view, binds a statistic name to each static
     * button, and reports event_A122 once with the bid and the current text size.
     */
    private fun initStatistics() {
        StatisticsBinder.bindStatistical(this) { addStatisticsParams(it) }
        StatisticsBinder.bindStatistical(systemTypefaceText,AppStaticButtonStat("system_font",x5Bid))
        StatisticsBinder.bindStatistical(switchStyleText,AppStaticButtonStat("flip_type",x5Bid))
        StatisticsBinder.bindStatistical(moreSettingText,AppStaticButtonStat("more_settings",x5Bid))
        StatisticsBinder.bindStatistical(moreThemeSettingText,AppStaticButtonStat("more_background",x5Bid))
        RDM.stat(
            "event_A122",
            RDMStatMapUtil.getDefaultParams().also {
                it.put("pdid","new_read_page_menu_setting_window")
                it.put("x5", "$x5Bid;$textSize")
            },
            context
        )
    }
    /**
     * Parameters added to every statistics data set collected for this view; a null data set is
     * skipped.
     */
    private fun addStatisticsParams(dataSet: DataSet?){
        dataSet?.put("pdid", "new_read_page_menu_setting_window")
        dataSet?.put("x2", "0")
        dataSet?.put("x5",x5Bid)
    }
    /**
     * Loads the saved brightness into the slider without firing its listener, so no brightness
     * change is posted at init.
     */
    private fun initSettingValues() {
        //亮度调节
        val sourceBrightness = ReaderConfig.brightness
        brightnessSeekBar.setCurProgressWithoutCallBack(sourceBrightness.toDouble())
        // true 代表“亮度跟随系统”打开，false 代表关闭
        val followSysBrightness = ReaderModule.readerConfig?.keepScreenOn ?:  ReaderConfig.isFollowSysBrightness
        // Applies the follow-system state read just above. That value comes from
        // readerConfig.keepScreenOn when readerConfig is non-null, and from the saved flag
        // otherwise.
        if(followSysBrightness){
            enableFollowSystemBrightness()
        }else{
            disableFollowSystemBrightness()
        }
        // Both sizes start at the saved font size, so the first drag step and the first release
        // compare against it.
        val fontSize = ReaderConfig.fontSize
        textSize = fontSize
        lastTextSize = fontSize
        textSizeSeekBar.setThumbText( fontSize.toString())
        // The thumb label uses the font file with id 100 from the font service directory;
        // loadFontFromPath may return null when the file is absent.
        textSizeSeekBar.setThumbTypeface(TypefaceCache.loadFontFromPath("${ReaderModule.fontService?.getName()}100.ttf"))

        // Progress is index/17; a saved size of 20 (index 10) places the thumb at about 0.588.
        val  index = textSizeList.indexOf(textSize)
        textSizeSeekBar.setCurProgress(index /(textSizeList.size-1).toDouble())
    }
    /**
     * Does nothing if already hidden. Otherwise it closes the grid, cancels any font download,
     * slides the panel out and tells the view model the menu is closed.
     */
    fun hide() {
        if(visibility == GONE) return
        submenuGridView.hide()
        downloadTask?.cancel(true)
        // Slides down by the panel's distance to the screen bottom plus 100px. For example, with a
        // screenHeight of 2400 and a container top of 1600, the panel moves 900px.
        val outAnimation = TranslateAnimation(0f, 0f, 0f, screenHeight - settingContainer.top +100)
        outAnimation.duration = 250

        this.startAnimation(outAnimation)
        // Visibility becomes GONE right after the animation starts, in the same call.
        visibility = GONE
        viewModel?.menuVisible?.postValue(false)

    }

    /**
     * Does nothing if already visible. The slide-in starts as far below its final place as the
     * panel's distance from the screen bottom.
     */
    override fun show(animate: Boolean) {
        if (visibility == VISIBLE) return
        visibility = View.VISIBLE

        // Before the first layout, top is 0, so the top is estimated by measuring the panel
        // unconstrained. For example, a screenHeight of 2400, a measured height of 700 and an 80px
        // status bar give 1620, so the slide starts 780px below.
        val menuHiddenHeight = if(settingContainer.top == 0){
            settingContainer.measure(0,0)
            val measuredHeight = settingContainer.getMeasuredHeight()
            (screenHeight - measuredHeight - DeviceUtil.getStatusBarHeight(context)).toInt()
        }else{
            settingContainer.top
        }
        if (animate) {
            val inAnimation = TranslateAnimation(0f, 0f, screenHeight - menuHiddenHeight, 0f)
            inAnimation.duration = 250
            this.startAnimation(inAnimation)
        }
    }

    /**
     * Wires every control. A tap on the root view outside the panel closes the menu, and the
     * panel's own click listener reports the tap so that it does not close the menu.
     */
    private fun initEvent() {
        rootView.setOnClickListener(object : INoDoubleOnClickListener(){
            override fun onDebouncedClick(v: View?) {
                hide()
            }

        })
        settingContainer.setOnClickListener {
            reportClick(it)
        }
        // Brightness slider callbacks: any type other than 1 turns off follow-system, and only
        // type 6 saves the brightness; progress is posted on every callback.
        brightnessSeekBar.setOnSeekBarChangeListener(object : SeekBarView.OnSeekBarChangeListener{
            override fun onProgressChanged(
                progress: Double,
                type: Int
            ) {
                if(type != 1){
                    disableFollowSystemBrightness()
                }
                if(type == 6){
                    ReaderConfig.brightness = progress.toFloat() //亮度调节
                }
                viewModel?.fontSize?.postValue(progress.toFloat())
            }

        })


        textSizeSeekBar.setOnSeekBarChangeListener(object : SeekBarView.OnSeekBarChangeListener{
            override fun onProgressChanged(
                progress: Double,
                type: Int
            ) {
                // Maps progress back to an index, for example 0.5 × 17 = 8.5, truncated to index
                // 8, which is 18. The thumb label follows while dragging.
                val position = (progress * (textSizeList.size-1)).toInt()
                textSizeSeekBar.setThumbText(textSizeList[position].toString())
                // 5：拖动中，6、7：拖动结束后生效
                when (type) {
                    // While dragging, onStepChanged fires only when the mapped size crosses to a
                    // new entry, not on every pixel of movement.
                    5 -> {
                        val progressSize = textSizeList[position]
                        if (lastTextSize != progressSize) {
                            textSizeSeekBar.onStepChanged()
                            lastTextSize = progressSize
                        }
                    }

                    // On release the size is saved and a font-size update is posted, and
                    // event_A123 is reported, only when it differs from the applied size.
                    6, 7 -> {
                        val progressSize = textSizeList[position]
                        if (textSize != progressSize) {
                            ReaderConfig.setFontSize(progressSize)
                            textSize = progressSize
                            viewModel?.pageConfig?.postValue(PageConfig.FONT_SIZE_UPDATE_EVENT)
                            RDM.stat(
                                "event_A123",
                                RDMStatMapUtil.getDefaultParams().also {
                                    it.put("pdid","new_read_page_menu_setting_window")
                                    it.put("x5", "$x5Bid;$textSize")
                                },
                                context)
                        }
                    }
                }
            }

        })

        followSystemText.setOnClickListener {
            onBrightnessFollowClick(it)
        }
        systemTypefaceText.setOnClickListener {
            onFontClick(it)
        }
        darkModeText.setOnClickListener {
            onDarkModeClick(it)
        }
        switchStyleText.setOnClickListener {
            onFlipClick(it)
        }
        moreSettingText.setOnClickListener {
            onMoreSettingClick(it)
        }
        moreThemeSettingText.setOnClickListener {
            onThemeShopClick(it)
        }
    }

    /**
     * Red dots: the more-settings dot shows until that entry is opened once, and the user-menu dot
     * shows until the theme shop has been entered.
     */
    private fun initView() {
        val clicked = ReaderConfig.isMoreSettingClicked()
        moreSettingReddot?.visibility = if(clicked) GONE else VISIBLE
        if(ReaderConfig.isReadThemeDynamic()){
            userMenuReddot?.visibility = GONE
        }else{
            userMenuReddot?.visibility = VISIBLE
        }

    }

    /**
     * Callback that ThemeAdapter uses to report a newly chosen theme to this view.
     */
    interface OnThemeItemClick {
        fun onThemeClick(theme: ReaderTheme)
    }
    /**
     * Theme swatch adapter. It is an inner class so that it can use the outer context,
     * selectedTheme, x5Bid and reportClick.
     */
    inner class ThemeAdapter() : RecyclerView.Adapter<ThemeAdapter.ViewHolder>() {
        private var itemClickListener: OnThemeItemClick? = null
        private val items = mutableListOf<ThemeAdapterBean>()
        /**
         * Holder currently drawn with the selection stroke; tap handling swaps the stroke directly
         * on it instead of rebinding the list.
         */
        private var selectedHolder : ViewHolder? = null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(
                R.layout.read_back_subview_select_item,
                parent,
                false
            )
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val data = items[position]
            // The first selected item bound after setData becomes the tracked holder; later binds
            // do not replace it.
            if(selectedHolder == null && data.selected){
                selectedHolder = holder
            }

            holder.bind(data)
            holder.itemView.setOnClickListener {
                // Tapping the already selected swatch only reports the click; another swatch moves
                // the stroke, updates selectedTheme and notifies the listener.
                if(holder != selectedHolder) {
                    holder.updateStroke(true)
                    selectedHolder?.updateStroke(false)
                    selectedHolder = holder
                    selectedTheme = data.theme
                    itemClickListener?.onThemeClick(data.theme)
                    // Position 5 is the dynamic slot, so its statistic name includes the theme id;
                    // other swatches use their position.
                    if (position == 5) {
                        StatisticsBinder.bindStatistical(
                            holder.itemView,
                            AppStaticButtonStat(
                                "background_type" + data.theme.id,
                                x5Bid
                            )
                        )
                    } else {
                        StatisticsBinder.bindStatistical(
                            holder.itemView,
                            AppStaticButtonStat(
                                "background_type" + position,
                                x5Bid
                            )
                        )
                    }
                }
                reportClick(it)
            }

        }

        override fun getItemCount(): Int  = items.size

        fun setOnThemeItemClick(listener: OnThemeItemClick?){
            itemClickListener = listener
        }


        /**
         * Resets the tracked holder together with the items, so onBindViewHolder finds the
         * selection again in the new data.
         */
        fun setData(data: List<ThemeAdapterBean>){
            items.clear()
            selectedHolder = null
            items.addAll(data)
            notifyDataSetChanged()
        }
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val iconView: ImageView
            private val selectIconView: ImageView
            private var strokeColor = 0
            init {
                iconView = itemView.findViewById(R.id.read_back_icon)
                selectIconView = itemView.findViewById(R.id.read_back_select_icon)
            }

            /**
             * Chooses how the preview is drawn. With no resource and no URL it draws a plain color
             * bubble. With a URL it loads the image asynchronously with 14dp rounded corners.
             * Otherwise it decodes the bundled resource, which is non-null there because the first
             * branch has already handled the null-and-empty case. The stroke is then drawn for the
             * bound selection state.
             */
            fun bind(item: ThemeAdapterBean){
                strokeColor = item.strokeColor
                when{
                    item.bgDrawable == null && TextUtils.isEmpty(item.url) -> {
                        iconView.setImageDrawable(BubbleDrawable(item.bgColor))
                    }
                    !TextUtils.isEmpty(item.url) -> {
                        YWImageLoader.loadBitmapAsync(context, item.url, object : OnBitmapListener {
                            override fun onSuccess(bitmap: Bitmap?) {
                                bitmap?.let {
                                    try {
                                        val circularBitmapDrawable =
                                            RoundedBitmapDrawableFactory.create(resources, it)
                                        circularBitmapDrawable.setAntiAlias(true)
                                        circularBitmapDrawable.cornerRadius = 14.toDimensionInt().toFloat()
                                        iconView.setImageDrawable(circularBitmapDrawable)
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }

                            }

                            override fun onFail(url: String?) {

                            }

                        })
                    }
                    else -> {
                        val bitmap = BitmapFactory.decodeResource(
                            resources,
                            item.bgDrawable!!
                        )
                        val circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(resources, bitmap)
                        circularBitmapDrawable.setAntiAlias(true)
                        circularBitmapDrawable.cornerRadius = 14.toDimensionInt().toFloat()
                        iconView.setImageDrawable(circularBitmapDrawable)
                    }
                }
                updateStroke(item.selected)

            }

            /**
             * Selected swatches get a 1.5dp stroke in the theme's highlight color, taken from the
             * last bind. Others get a 0.5dp neutral border at 12% alpha. Both use the same 14dp
             * corners as the preview image.
             */
            fun updateStroke(selected:Boolean){
                val shape = GradientDrawable()
                if (selected) {
                    shape.setStroke(YWCommonUtil.dpToPx(1.5f), strokeColor)
                    shape.cornerRadius = 14.toDimensionInt().toFloat()
                    selectIconView.setImageDrawable(shape)
                } else {
                    shape.setStroke(
                        YWCommonUtil.dpToPx(0.5f),
                        adjustColorAlpha(resources.getColor(R.color.neutral_border_transparent),0.12f)
                    )
                    shape.cornerRadius = 14.toDimensionInt().toFloat()
                    selectIconView.setImageDrawable(shape)
                }
            }

        }
    }

    /**
     * Saves the font id, restyles the panel's labels, and posts a typeface update so the page text
     * is laid out again.
     */
    private fun applyTypeface(id : Int) {
        ReaderConfig.setFontFamily(id)
        updateTypeface(id)
        viewModel?.pageConfig?.postValue(PageConfig.TYPEFACE_UPDATE_EVENT)
    }
    /**
     * The dark-mode switch track uses the neutral content color when off and the theme's highlight
     * color when on, with the thumb in the panel color.
     */
    private fun updateSwitchColors() {
        darkModeSwitch.setBgColor(
            YWResUtil.getColor(context, R.color.neutral_content)
        ).setSelectedBgColor(
            ReadResUtils.resolveColor(context,selectedTheme.styleRes,selectedTheme.id, R.attr.colorHighlight)
        ).setThumbColor(ReadResUtils.resolveColor(context,selectedTheme.styleRes,selectedTheme.id, R.attr.colorPanel)).invalidate()
    }
    /**
     * Id -1 means the default typeface. Any other id loads that font's .ttf and falls back to the
     * default when loading returns null.
     */
    private fun updateTypeface(fontFamily : Int){
        val typeface = if (fontFamily == -1) {
            getDefaultTypeface()
        } else {
            TypefaceCache.loadFontFromPath("${ReaderModule.fontService?.getName()}${fontFamily}.ttf") ?: getDefaultTypeface()
        }
        // Only direct TextView children of the panel get the typeface; views nested deeper are
        // left unchanged.
        for (view in settingContainer.children) {
            if (view is TextView) {
                view.typeface = typeface
            }
        }
        // Labels the font item with the chosen font's name, cut to 4 characters: a 6-character
        // name keeps its first 4, and a null name becomes empty. If no font matches the id, as
        // with -1, the label is left as it is.
        val list = viewModel?.fontList?.value as? MutableList<OnlineFontInfo> ?: arrayListOf()
        for(ttf in list){
            if(fontFamily == ttf.id){
                systemTypefaceText.text =( ttf.name  ?:"").takeIf {
                    it.length > 4
                }?.run {
                    substring(0,4)
                }?: (ttf.name ?:"")
            }
        }
    }
    /**
     * Default typeface: on one device model it is the bundled font file with id 100, or
     * Typeface.DEFAULT if that fails to load; on all other devices it is SANS_SERIF.
     */
    private fun getDefaultTypeface(): Typeface {
        return if (DeviceInfoMonitor.getModel() == "HLTE300T") {
            TypefaceCache.loadFontFromPath("${ReaderModule.fontService?.getName()}100.ttf") ?: Typeface.DEFAULT
        } else {
            Typeface.SANS_SERIF
        }
    }
    /**
     * Hides the user-menu red dot and opens the theme-shop page in the user center. A failure to
     * open the URL is caught and printed. The menu is then closed and a signal is posted to the
     * view model.
     */
    private fun openUserCenter() {
        userMenuReddot?.visibility = GONE
        try {
            URLCenter.excuteURL(activity, "unitexxreader://nativepage/userCenter/decorateRoom?tab=1&type=0")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        hide()
        viewModel?.signal?.postValue(Any())


    }
}
