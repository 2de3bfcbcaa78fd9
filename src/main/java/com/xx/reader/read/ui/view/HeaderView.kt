/*
 * Builds the reader page header: it shows the current chapter name and switches between a plain ad
 * slot and a new-user mission progress strip. ReaderViewModel LiveData drives it: the adConfigs
 * entry with position 161002 is stored in adConfig only while highlightEnabled is true, and
 * setAdConfigStatus then picks the visible container and derives currentTask and doneTime from the
 * mission list. updateProgress turns those into a bar percentage, and updateUpsellStyle recolours
 * the strip. refreshTextColor repaints text and may crop the theme bitmap into the header
 * background. The reader framework calls getView, setTheme and setPageInfo.
 */
package com.xx.reader.read.ui.view

import com.ixlefen.reader.framework.entity.reader.page.SpecialPage
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.api.bean.TaskBean
import com.xx.reader.api.service.IAccountService
import com.xx.reader.common.ui.CommonHorizontalProgressBar
import com.xx.reader.read.R
import com.xx.reader.read.ReaderModule
import com.xx.reader.read.Utils
import com.xx.reader.read.config.ReaderConfig
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.autoread.AutoReadState
import com.ixlefen.baseutil.YWColorUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.theme.YWReaderTheme
import com.ixlefen.reader.framework.utils.BitmapUtil
import com.ixlefen.reader.framework.utils.DeviceUtil
import com.ixlefen.reader.framework.view.headerfooter.IHeaderFooter
import org.json.JSONObject

/**
 * bookReader may be null; page height then falls back to the screen height, and chapter names
 * resolve to null.
 */
class HeaderView(val context: Context, private val bookReader: YWBookReader?) : IHeaderFooter {

    private val logTag: String = "HeaderView"

    // 显示当前章节的标题
    private var chapterNameView: TextView? = null
    // 内容视图
    private var headerContainer: ViewGroup? = null
    // 广告视图
    private var adContainer: ViewGroup? = null
    private var adContainerTop: ViewGroup? = null
    private var adTextView: TextView? = null
    private var adImageView: ImageView? = null
    private var newUserLayout: ConstraintLayout? = null
    private var newUserProgressBar: CommonHorizontalProgressBar? = null
    private var newUserProcessText: TextView? = null

    /**
     * Starts at 1 and changes only when updateProgress computes a new percentage.
     */
    private var progress: Int = 1
    /**
     * Limit of the last finished or received mission step; updateProgress subtracts it so the bar
     * covers only the current step.
     */
    private var doneTime: Int = 0
    /**
     * Last style given to updateUpsellStyle; refreshTextColor reapplies it so a repaint keeps the
     * strip's colours.
     */
    private var isUpsell: Boolean = false
    private var adConfig: BookAdConfigBean? = null
    /**
     * Reset to an empty TaskBean on every new-user pass before the mission list is scanned.
     */
    private var currentTask: TaskBean = TaskBean()

    /**
     * 状态栏高度
     */
    private val statusBarHeight by lazy { DeviceUtil.getStatusBarHeight(context) }

    private var activity: ComponentActivity? = null
    private var viewModel: ReaderViewModel? = null
    private var rootView: ViewGroup? = null

    /**
     * The view model exists only when the context is a ComponentActivity; otherwise viewModel
     * stays null and every observer below is skipped.
     */
    init {
        if (context is ComponentActivity) {
            activity = (context as ComponentActivity)
            viewModel = ViewModelProvider(activity!!).get(ReaderViewModel::class.java)
            viewModel?.autoReadState?.observe(activity!!) { t ->
                if(t == AutoReadState.OPENED){
                    // Posted so the repaint runs after layout, when headerContainer has the height
                    // that the bitmap crop depends on.
                    headerContainer?.post {
                        refreshTextColor(true)
                    }
                }
            }
        }

        // Inflated without a parent, so initView has to set the layout params itself.
        rootView = LayoutInflater.from(context).inflate(R.layout.xx_reader_page_header, null) as ViewGroup
        initView()
    }

    /**
     * The isAutoRead flag, or a cover page, decides whether the header copies the top slice of the
     * page background or stays transparent.
     */
    private fun refreshTextColor(isAutoRead: Boolean) {
        Logger.i(logTag, "refreshTextColor $isAutoRead", true)
        val tempColor = YWResUtil.getColor(context, R.color.reading_header_footer_text)
        val newTextColor = Utils.withAlpha(tempColor, 122)
        chapterNameView?.setTextColor(newTextColor)
        adTextView?.setTextColor(newTextColor)
        updateUpsellStyle(isUpsell)
        // A page count equal to 6 is handled the same way as a cover page.
        val isCurrentPageCustomCover = (bookReader?.viewController?.isCurrentPageCover == true) || (bookReader?.readerConfig?.pageCount == 6)
        adContainer?.background?.alpha = 10
        val theme = bookReader?.readerConfig?.theme
        val background = theme?.backgroundDrawable
        // Three cases: an auto-read or cover page with a bitmap background gets a cropped slice;
        // neither gives transparent; otherwise the theme's solid colour is used, and 0 if there is
        // no theme.
        if ((isAutoRead || isCurrentPageCustomCover) && background is BitmapDrawable) {
            val fullBgBitmap: Bitmap = background.bitmap
            val headerHeight: Int = headerContainer?.height ?: 0
            Logger.i(logTag, "refreshTextColor ${headerHeight}")
            val pageHeight: Int = bookReader?.viewController?.pageHeight ?: CommonConstant.screenHeight
            // Example: header 200 px on a 2000 px page gives ratio 0.1; a 2400 px tall bitmap then
            // gives its top 240 rows, which are scaled to the header size.
            val ratio = headerHeight.toFloat() / pageHeight
            //裁剪原图的一部分，用于展示页眉背景
            val topPartHeight = fullBgBitmap.height * ratio
            // Before layout the header height is 0, so topPartHeight is 0 and the background is
            // left unchanged.
            if (topPartHeight > 0 && fullBgBitmap.width > 0) {
                val topPartBitmap = Bitmap.createBitmap(fullBgBitmap, 0, 0, fullBgBitmap.width, topPartHeight.toInt())
                val bitmap = BitmapUtil.scaleBitmap(topPartBitmap, headerContainer?.width ?: 0, headerContainer?.height ?: 0)
                headerContainer?.background = BitmapDrawable(headerContainer?.resources, bitmap)
            }
        } else if (!(isAutoRead || isCurrentPageCustomCover)) {
            headerContainer?.setBackgroundColor(Color.TRANSPARENT)
        } else {
            headerContainer?.setBackgroundColor(theme?.backgroundColor ?: 0)
        }
    }

    /**
     * 设置广告位展示状态，是否为新用户
     *
     * @param isNewUser 是否为新用户
     * @param context 上下文
     */
    private fun setAdConfigStatus(isNewUser: Boolean, context: Context){
        Logger.i(logTag, "setAdConfigStatus isNewUser $isNewUser", true)
        // A new user without a bound phone only sees the login prompt with zero progress; no
        // mission scan or polling happens.
        if(ReaderModule.accountService?.isBindPhone() == false && isNewUser){
            newUserLayout?.visibility = View.VISIBLE
            adContainer?.visibility = View.GONE
            newUserProcessText?.text = "登录领积分好礼"
            updateUpsellStyle(false)
            newUserProgressBar?.setProgress(0)
            return
        }
        if (isNewUser) {
            adContainer?.visibility = View.GONE
            newUserLayout?.visibility = View.VISIBLE
            doneTime = 0
            currentTask = TaskBean()
            // Scanned in order. The first finished step becomes current with doneTime set to its
            // limit. Each received step sets doneTime to its limit. The first unfinished step
            // becomes current. If none stops the loop, the last step is current. Example:
            // [received limit 10, unfinished limit 30] gives doneTime 10 and the second step as
            // current.
            adConfig?.extInfo?.mission?.list?.let{
                if(it.isNotEmpty()){
                    for ((index, bean) in it.withIndex()) {
                        if(it[index].finished()) {
                            currentTask = bean
                            doneTime = currentTask.limit
                            break
                        } else if (it[index].received()) {
                            doneTime = bean.limit
                        }
                        if (it[index].unfinished()) {
                            currentTask = bean
                            break
                        } else if (index == it.size - 1) {//最后一个
                            currentTask = bean
                        }
                        if (bean.received() && index == it.size - 1) {
                            currentTask = bean
                        }
                    }
                    Logger.i(logTag, "setAdConfigStatus doneTime $doneTime  currentNewUserAdStatus ${currentTask.status}", true)
                }
            }
            // When the current step is already received, the strip shows the mission text with an
            // empty bar. On the first pass of a day the time is stored and polling still starts;
            // later passes that day return here.
            if (currentTask.received()) {
                val isTheDay = YWTimeUtil.isSameDayMillis(ReaderConfig.advertisingCreditCollection, System.currentTimeMillis())
                newUserLayout?.visibility = View.VISIBLE
                adContainer?.visibility = View.GONE
                newUserProcessText?.text = adConfig?.extInfo?.mission?.desc
                newUserProgressBar?.setProgress(0)
                updateUpsellStyle(false)
                if(!isTheDay) {
                    ReaderConfig.setAdvertisingCreditCollection(System.currentTimeMillis())
                }
                if(isTheDay) {
                    return
                }
            }
            // Reached for every new user except a received step on a day already recorded.
            viewModel?.startAdPolling()
            if (currentTask.finished()) {
                newUserProgressBar?.setProgress(100)
                newUserProcessText?.text = adConfig?.extInfo?.mission?.desc
                updateUpsellStyle(true)
            } else if (currentTask.unfinished()) {
                updateProgress()
                newUserProcessText?.text = adConfig?.extInfo?.mission?.desc
                updateUpsellStyle(false)
            }
        } else {
            // Existing users get the plain ad slot. The image is sized square to book_ad_header,
            // and the title is replaced only when non-empty, so older text is kept otherwise.
            adContainer?.visibility = View.VISIBLE
            newUserLayout?.visibility = View.GONE
            val height = context.resources.getDimension(R.dimen.book_ad_header).toInt()
            val width = context.resources.getDimension(R.dimen.book_ad_header).toInt()
            YWImageLoader.displayImageSized(adImageView, adConfig?.resourceUrl, R.drawable.xx_reader_header_ad_defualt, R.drawable.xx_reader_header_ad_defualt, height, width)
            if(!adConfig?.title.isNullOrEmpty()) {
                adTextView?.text = adConfig?.title
            }
        }
    }

    /**
     * Upsell styling marks a finished step: the bar fill is 0.24 alpha and the text fully opaque.
     * Otherwise the fill is 0.08 and the text is 0.48.
     */
    private fun updateUpsellStyle(isUpsell: Boolean) {
        this.isUpsell = isUpsell
        val containerColor = if(isUpsell) R.color.upsell_overlay else R.color.neutral_content_medium
        val alpha = if(isUpsell) 0.24f else 0.08f
        val color = YWColorUtil.getAlphaColor(YWResUtil.getColor(newUserProgressBar?.context, containerColor), alpha)
        newUserProgressBar?.setProgressColor(color)
        val iconColor = YWColorUtil.getAlphaColor(YWResUtil.getColor(newUserProgressBar?.context, R.color.neutral_border_transparent), 0.12f)
        newUserProgressBar?.setBorderColor(iconColor)
        val textAlpha = if(isUpsell) 1f else 0.48f
        val textColor = if(isUpsell) R.color.upsell_content else R.color.neutral_content_medium
        val processTextColor = YWColorUtil.getAlphaColor(YWResUtil.getColor(newUserProgressBar?.context, textColor), textAlpha)
        newUserProcessText?.setTextColor(processTextColor)
        val drawable = if(isUpsell) YWResUtil.getDrawable2(newUserProgressBar?.context, R.drawable.ic_chevron_right_small_upsell) else YWResUtil.getDrawable2(newUserProgressBar?.context, R.drawable.ic_chevron_right_small)
        newUserProcessText?.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * 更新进度条的信息
     */
    private fun updateProgress() {
        // Progress is measured within the current step only. Example: doneTime 10, limit 30,
        // achieve 25 gives (25−10)·100/(30−10) = 75.
        val limit = currentTask.limit
        var achieve = adConfig?.extInfo?.mission?.achieve ?: 0
        // A negative achieve counts as 0. An achieve below doneTime makes the result negative, and
        // it is clamped to 0 below.
        if (achieve < 0) {
            achieve = 0
        }
        // When doneTime has reached the limit, or the limit is not positive, the bar and progress
        // stay as they were.
        if (doneTime < limit && limit > 0) {
            val currentReadTime = achieve - doneTime
            val currentTimeTotal = limit - doneTime
            var currentProcess = currentReadTime * 100f / currentTimeTotal
            if (currentProcess < 0f) {
                currentProcess = 0f
            }
            Logger.i(logTag, "processCurrentProgress currentProcess $currentProcess limit = $limit achieve= $achieve currentReadTime = $currentReadTime currentTimeTotal $currentTimeTotal doneTime $doneTime", true)
            progress = currentProcess.toInt()
            newUserProgressBar?.setProgress(progress)
        }
    }

    /**
     * 初始化视图
     *
     */
    private fun initView() {
        // Spans the full width and pins to the top of a RelativeLayout parent.
        val layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
        rootView?.layoutParams = layoutParams
        headerContainer = rootView?.findViewById(R.id.xx_reader_header_container)
        chapterNameView = rootView?.findViewById(R.id.xx_reader_header_chapter_name)
        // Top padding equal to the status bar height keeps the text below the status bar; the ad
        // and new-user containers get the same padding.
        chapterNameView?.setPadding(chapterNameView!!.paddingStart, statusBarHeight, chapterNameView!!.paddingEnd, chapterNameView!!.paddingBottom)
        // This first pass runs before layout, so only colours apply; the posted pass below can
        // size the background.
        refreshTextColor(false)

        adContainerTop = rootView?.findViewById(R.id.xx_reader_header_ad_cl1)
        adContainerTop?.setPadding(adContainerTop!!.paddingStart, statusBarHeight, adContainerTop!!.paddingEnd, adContainerTop!!.paddingBottom)
        adContainer = rootView?.findViewById(R.id.xx_reader_header_ad_cl)

        adTextView = rootView?.findViewById(R.id.xx_reader_header_ad_text)
        adImageView = rootView?.findViewById(R.id.xx_reader_header_ad_im)

        headerContainer?.post {
            refreshTextColor(false)
        }

        adContainer?.setOnClickListener{

            ReaderModule.bookAdvService?.showAd(adConfig)
            EventTrackAgent.onClick(it)

        }
        // The ad slot stays hidden until an ad config arrives.
        adContainer?.visibility = View.GONE

        if (context is LifecycleOwner) {
            // Each highlightEnabled change reapplies the stored config; additionalType 1 selects
            // the new-user path.
            viewModel?.highlightEnabled?.observe(context) {
                adConfig?.let { setAdConfigStatus(it.additionalType == 1, context) }
            }
        }

        newUserProgressBar = rootView?.findViewById(R.id.xx_reader_ad_new_user_process_bar)
        newUserProcessText = rootView?.findViewById(R.id.xx_reader_intro_ad_new_user_process_tv)
        newUserLayout = rootView?.findViewById(R.id.xx_reader_intro_ad_new_user_process)
        newUserLayout?.setPadding(newUserLayout!!.paddingStart, statusBarHeight, newUserLayout!!.paddingEnd, newUserLayout!!.paddingBottom)
        newUserLayout?.setOnClickListener{
            if(ReaderModule.accountService?.isBindPhone() == false){
                // The login call casts the context to ReaderBaseActivity. After a successful login
                // the configs are fetched again, including position 161002, which the adConfigs
                // observer reads.
                ReaderModule.accountService?.login(context as ReaderBaseActivity, object : IAccountService.LoginCallback {
                    override fun onSuccess() {
                        viewModel?.fetchAdConfig(intArrayOf(161003, 161002, 161005))
                    }

                    override fun onFailed() {

                    }
                })
            } else {
                ReaderModule.bookAdvService?.openMissionAd(context as ReaderBaseActivity, false, null, adConfig?.adId.toString())
            }
            EventTrackAgent.onClick(it)
        }
        // Same border colour that updateUpsellStyle applies, set here so the bar has it before any
        // config arrives.
        val borderColor = YWColorUtil.getAlphaColor(YWResUtil.getColor(newUserProgressBar?.context, R.color.neutral_border_transparent), 0.12f)
        newUserProgressBar?.setBorderColor(borderColor)

        // Both containers report identical data; the x5 JSON is built when the binder runs, so it
        // carries the adId current at that moment.
        StatisticsBinder.bindStatistical(adContainer) {
            it?.setData("dt", "aid")
            it?.setData("pdid",  "reader_youshangjiao_guanggao")
            it?.setData("x2", "4")
            it?.setData("x5", JSONObject().apply {
                put("aid", adConfig?.adId)
            }.toString())
        }

        StatisticsBinder.bindStatistical(newUserLayout) {
            it?.setData("dt", "aid")
            it?.setData("pdid",  "reader_youshangjiao_guanggao")
            it?.setData("x2", "4")
            it?.setData("x5", JSONObject().apply {
                put("aid", adConfig?.adId)
            }.toString())
        }
        (context as? LifecycleOwner)?.let {
            // Only position 161002 is used, and only while highlightEnabled is true; otherwise
            // adConfig keeps its previous value.
            viewModel?.adConfigs?.observe(it) { list ->
                val bean = list?.find { it?.positionId == 161002 }
                if (bean != null) {
                    if (viewModel?.highlightEnabled?.value == true) {
                        adConfig = bean
                        setAdConfigStatus(adConfig?.additionalType == 1, context)
                    }
                }
            }
        }

        // Initial state for a logged-in user without a bound phone: the login prompt replaces the
        // ad slot before any config loads.
        if(ReaderModule.accountService?.isBindPhone() == false) {
            if(ReaderModule.accountService?.isLogin() == true) {
                newUserLayout?.visibility = View.VISIBLE
                adContainer?.visibility = View.GONE

                newUserProcessText?.text = "登录领积分好礼"
                newUserProgressBar?.setProgress(0)
                updateUpsellStyle(false)
            }
        }
    }

    /**
     * rootView is assigned in init, so it is non-null once construction finishes.
     */
    override fun getView(): View {
        return rootView!!
    }

    /**
     * 设置相关参数-主题
     *
     * @param ywTheme 主题
     */
    override fun setTheme(ywTheme: YWReaderTheme) {
        // The solid colour lasts only when refreshTextColor falls into its solid-colour case;
        // otherwise it repaints the header transparent or with a cropped bitmap.
        headerContainer?.setBackgroundColor(ywTheme.backgroundColor)
        refreshTextColor(false)
    }

    override fun setPageInfo(ywReadPageInfo: ReadPageInfo<*>?) {
        // A null page info, or views not yet bound, leaves the header's visibility unchanged.
        if (ywReadPageInfo != null && chapterNameView != null) {
            // Special pages and pages with pageInfoExKind 2 hide the whole header; other pages
            // show it with their chapter's name.
            if (ywReadPageInfo.page !is SpecialPage && ywReadPageInfo.pageInfoExKind != 2) {
                rootView?.visibility = View.VISIBLE
                chapterNameView?.text = bookReader?.chapterManager?.getChapterName(ywReadPageInfo.chapterId)
            } else {
                rootView?.visibility = View.GONE
            }
        }
    }
}
