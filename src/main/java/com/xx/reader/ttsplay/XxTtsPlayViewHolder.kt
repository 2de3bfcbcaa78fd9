/*
 * Drives the text-to-speech player screen by binding its views, routing their clicks to an
 * ITtsPlayViewListener and refreshing them from XxTtsPlayManager state. findViews must run first:
 * it fills the nullable view fields and attaches the shared click listener. Until then every other
 * method quietly does nothing, because each view access is a safe call. bindBookInfo stores the
 * book that gates the speed, voice and timer setters, and it also starts the cover load that tints
 * the background. updateProgressView, the progress listeners and the 15-second step buttons keep
 * the progress bar, its tooltip and the seek callbacks in step with the current chapter.
 */
package com.xx.reader.ttsplay

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.palette.graphics.Palette
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.db.handle.BookSimpleRecordDBHandler
import com.qq.reader.common.utils.NightModeUtil
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.module.bookstore.qnative.listener.INoDoubleOnClickListener
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.view.BubbleDrawable
import com.qq.reader.view.RoundImageView
import com.qq.reader.wxtts.sdk.YWVoiceType
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.common.ui.widget.HintBubbleWindow
import com.xx.reader.mvvm.BaseMVVMActivity
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ReaderModule
import com.xx.reader.widget.TTSProgressView
import com.ixlefen.baseutil.toJson2
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.roundFloatToInt
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.baseutil.getColorFromRes
import com.ixlefen.baseutil.setGone
import com.ixlefen.baseutil.setVisible
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.rdm.RDM
import com.ixlefen.reader.framework.YWBookReader
import format.txt.book.TxtChapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.HashMap
import java.util.LinkedHashMap

class XxTtsPlayViewHolder(val activity: BaseMVVMActivity?, val listener: ITtsPlayViewListener?) {

    private var rootView: View? = null

    private var titleBackView: ImageView? = null

    private var addShelfView: ImageView? = null

    private var moreView: ImageView? = null

    private var bookNameView: TextView? = null
    
    private var coverView: RoundImageView? = null  // 封面视图
    
    // 当前封面对应的 book id，用于避免重复加载同一本书封面
    private var coverBookId: Long = -1L  // 当前封面对应的 book id

    private var authorNameView: TextView? = null

    private var chapterNameView: TextView? = null

    private var preChapterView: ImageView? = null

    private var nextChapterView: ImageView? = null

    private var playPauseView: ImageView? = null

    private var bufferingView: ProgressBar? = null  // 缓冲加载进度条

    private var playSpeedView: TextView? = null

    private var totalChapterView: TextView? = null  // 全书章节总数

    private var voiceTypeView: TextView? = null

    private var timerView: TextView? = null

    private var progressView: TTSProgressView? = null

    private var playFollowView: TextView? = null

    /**
     * Overlay shown while the audio source loads; while it is visible, the click listener ignores
     * every view except the back button.
     */
    private var sourceLoadingView : XxTtsSourceLoading? = null

    /**
     * Set by callers through setProgressCallback; it is invoked only when a drag on the progress
     * bar ends (flag 1), with the new progress and the current chapter.
     */
    private var progressCallback : ((Float,TxtChapter?) -> Unit)? = null

    private var forwardView : ImageView? = null
    private var backwardView : ImageView? = null

    /**
     * Holds at most one bubble at a time; checkSwitchVoiceHint closes or reuses it before
     * assigning a new one, and the voice-type click reads its multiRole flag.
     */
    private var hintBubbleWindow: TTSHintBubbleWindow? = null  // 统一气泡管理

    private var playFollowLayout : RelativeLayout? = null

    private var chapterListLayout : RelativeLayout? = null

    private var playSpeedLayout : LinearLayout? = null

    private var timerLayout : LinearLayout? = null

    /**
     * Stays null until bindBookInfo supplies a book, and setPlaySpeedText, showVoiceType and
     * showTimerText return early while it is null; saveMultiVoiceTipShown also takes the book id
     * from here.
     */
    private var bookInfo : BookInfo? = null

    private var progressTintView : TextView? = null



    /**
     * One instance serves every clickable view wired in findViews and dispatches by view id, so
     * any new button needs both a setOnClickListener there and a branch here.
     */
    private val mNoDoubleOnclickListener = object : INoDoubleOnClickListener() {

        override fun onNoDoubleClick(v: View) {
            // 加载状态下只允许点击返回按钮
            if (isSourceLoadingVisible() && v.id != R.id.xx_iv_title_back) {
                return  // 加载中，忽略其他点击事件
            }
            
            when (v.id) {
                R.id.xx_iv_title_back -> {
                    listener?.onBackClick()
                }
                R.id.xx_iv_add_bookshelf -> {
                    listener?.onAddToShelfClick(v)
                }
                R.id.xx_iv_more -> {
                    listener?.onMoreClick()
                }
                R.id.xx_tv_book_name, R.id.xx_iv_book_cover -> {
                    listener?.onJumpBookDetailClick()
                }
                R.id.xx_tv_author_name -> {
                    listener?.onJumpAuthorPageClick()
                }
                R.id.xx_iv_pre_chapter -> {
                    listener?.onPreChapterClick()
                }
                R.id.xx_iv_play_pause -> {
                    listener?.onPlayOrPauseClick()
                }
                R.id.xx_iv_next_chapter -> {
                    listener?.onNextChapterClick()
                }
                R.id.xx_rl_play_speed -> {
                    listener?.onVoiceSpeedClick()
                }
                R.id.xx_rl_chapter_list -> {
                    listener?.onChapterCountClick()
                }
                // The bubble state is read before close() because closing changes isShowing, and
                // the tip is persisted only when the multi-role bubble was actually on screen.
                R.id.xx_rl_voice_type -> {
                    // 检查气泡是否正在显示且是多角色提示
                    val wasShowingMultiRoleHint = hintBubbleWindow?.isShowing == true && hintBubbleWindow?.multiRole == true
                    
                    // 关闭气泡
                    hintBubbleWindow?.close()
                    
                    // 触发音色选择回调
                    listener?.onVoiceTypeClick()
                    
                    // 如果是点击多角色气泡，标记已显示（已通过点击进入多角色页面，不再提示）
                    if (wasShowingMultiRoleHint) {
                        // The database write runs on the IO dispatcher so it stays off the UI
                        // thread; the listener callback above has already run.
                        GlobalScope.launch(Dispatchers.IO) {
                            saveMultiVoiceTipShown()
                        }
                    }
                }
                R.id.xx_rl_play_follow -> {
                    listener?.onPlayFollowClick()
                }
                R.id.xx_ll_timer -> {
                    listener?.onTimerClick()
                }
                R.id.iv_forward_15s -> {
                    //快进15 秒
                    progressView?.let {
                        // The step is computed by the progress view itself and applied locally
                        // first, so the bar moves at once; the same value is then reported through
                        // modifyProgress together with the current chapter.
                        val progress = it.getProgressAfterStep(15)
                        progressView?.setProgress(progress)
                        listener?.modifyProgress(progress, XxTtsPlayManager.getCurrentTxtChapter())
                    }
                }
                R.id.iv_backward_15s -> {
                    //快退15 秒
                    progressView?.let {
                        val progress = it.getProgressAfterStep(-15)
                        progressView?.setProgress(progress)
                        listener?.modifyProgress(progress, XxTtsPlayManager.getCurrentTxtChapter())
                    }
                }

            }
        }

    }

    /**
     * 加载封面图片
     */
    private fun loadCover(bookId: Long) {
        // 只为当前书籍加载封面，避免重复加载
        if (coverBookId == bookId) {
            return
        }
        
        // The id is recorded only when a cover view exists, so a call made before findViews leaves
        // coverBookId at -1 and a later call loads the cover. Once recorded, a repeat call with
        // the same id returns early even if the earlier load failed.
        coverView?.let { imageView ->
            coverBookId = bookId  // 更新当前加载的 book id
            
            // 加载封面图片
            YWImageLoader.displayImageSized(imageView, UniteCover.getCoverUrl(bookId))
            
            // 提取颜色并设置控制栏背景
            val coverUrl = UniteCover.getCoverUrl(bookId)
            // A second request for the same URL fetches a Drawable only for colour extraction.
            // Only BitmapDrawable results reach applyPalette, and other drawable types or a failed
            // load leave the background unchanged.
            YWImageLoader.preloadImage(activity, coverUrl, null, object :
                RequestListener<Drawable> {
                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    (resource as? BitmapDrawable)?.bitmap?.let { bitmap ->
                        applyPalette(bitmap, rootView)
                    }
                    return true
                }

                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    return true
                }
            }, null)
        }
    }

    /**
     * 从封面提取主色，设置进度文字颜色和背景渐变
     */
    private fun applyPalette(bitmap: Bitmap, view: View?) {
        // Palette generation runs asynchronously and the lambda applies the result. Without a
        // muted swatch it returns, leaving both the progress text colour and the background
        // unchanged.
        Palette.from(bitmap).generate { palette ->
            val swatch = palette?.mutedSwatch ?: return@generate
            // computeSwatchColor writes into the swatch's hsl array before converting it, so the
            // same colour drives both the progress text and the gradient.
            val color = computeSwatchColor(swatch.hsl)
            progressView?.textColor = color
            // Top-to-bottom gradient from the fully opaque colour to the same hue at alpha 191,
            // about 75 percent of 255.
            val colors = intArrayOf(color, withAlpha(color, 191))
            val drawable = GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors)
            drawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            view?.background = drawable
        }
    }

    /**
     * State 2 hands the fraction to setProgressWithAuto; any other state sets it with setProgress.
     * Callers post this to the UI thread first.
     */
    private fun applyProgress(curProgress: Float) {
        val state = XxTtsPlayManager.getReaderState()
        if (state == 2) {
            progressView?.setProgressWithAuto(curProgress)
        } else {
            progressView?.setProgress(curProgress)
        }
    }

    private fun applyProgressOnUi(curProgress: Float) {
        val state = XxTtsPlayManager.getReaderState()
        if (state == 2) {
            progressView?.setProgressWithAuto(curProgress)
        } else {
            progressView?.setProgress(curProgress)
        }
    }

    /**
     * Disabled step buttons are dimmed to 40 percent alpha. Touch on the bar is only ever turned
     * off here, never on; updateProgressView turns it back on after a successful chapter load.
     */
    private fun applyNavigationState(previousEnable: Boolean, nextEnable: Boolean) {
        backwardView?.isEnabled = previousEnable
        backwardView?.alpha = if (previousEnable) 1f else 0.4f
        forwardView?.isEnabled = nextEnable
        forwardView?.alpha = if (nextEnable) 1f else 0.4f
        // 快退、快进都不可用且当前不在播放时，禁用进度条触摸
        if (!previousEnable && !nextEnable && !XxTtsPlayManager.isPlaying()) {
            // Runs only when both directions are blocked and nothing is playing, for example when
            // the chapter has no playable length.
            progressView?.setTouchEnabled(false)
        }
    }
    
    /**
     * 处理颜色值：
     * - 饱和度不超过 0.5，过低时提高 0.11
     * - 亮度固定为 0.2
     */
    private fun computeSwatchColor(hsl: FloatArray): Int {
        // Saturation is clamped and lightness fixed before conversion. For example, saturation
        // 0.05 becomes 0.16, 0.3 stays 0.3, and 0.8 becomes 0.5, while lightness is always 0.2.
        hsl[1] = colorSat(hsl[1])
        hsl[2] = colorLight(hsl[2])
        // 转换颜色
        return ColorUtils.HSLToColor(hsl)
    }
    
    /**
     * 调整颜色明亮度，固定为 0.2
     */
    private fun colorLight(lightness: Float)  = if (NightModeUtil.isDarkMode()) 0.2f else 0.2f

    /**
     * 调整颜色饱和度
     */
    private fun colorSat(satusation: Float)  = if(satusation<0.5f) (if (satusation <=0.1f) satusation+0.11f else {satusation}) else 0.5f

    /**
     * 为 ARGB 颜色设置透明度
     * @param color 颜色值
     * @param alpha 透明度 (0-255), 75% = 191
     */
    private fun withAlpha(color: Int, alpha: Int): Int {
        return ColorUtils.setAlphaComponent(color, alpha)
    }

    /**
     * 为按钮绑定点击埋点
     */
    private fun reportButtonStat(did: String, target: View?, issendBid: Boolean = true){
        if (target == null)return
        // Missing book or chapter ids are sent as empty strings rather than skipping the binding.
        val bid = XxTtsPlayManager.getBookInfo()?.id?.toString() ?: ""
        val ccId = XxTtsPlayManager.getCurrentChapter()?.ccid?.toString() ?: ""
        // Despite its name, the issendBid flag decides only whether ccid is added; bid is always
        // present in the JSON parameters.
        val jsonParams = toJson2(HashMap<String, String>().apply {
            put("bid", bid)
            if (issendBid) {
                put("ccid", ccId)
            }

        })
        StatisticsBinder.bindStatistical(
            target,
            AppStaticButtonStat(did, jsonParams)
        )
    }

    /**
     * The answer is worked out on the IO dispatcher and delivered to the callback on the main
     * dispatcher, so the callback may touch views directly.
     */
    private fun canShowMultiVoiceTip(bid: String?, voicesData: XxVoicesData, callback: (Boolean) -> Unit) {
        GlobalScope.launch(Dispatchers.Main) {
            val canShowTTSMultiVoiceTip = withContext(Dispatchers.IO) {
                val multiRoleVoice = voicesData.getVoiceTypes().firstOrNull { type ->
                    YWVoiceType.getVoiceKind(type.type) == 2
                }
                val currentVoice = voicesData.findCurrentVoice()
                // Checks run in order and the first match wins. With no multi-role voice, no
                // current voice, the multi-role voice already selected, or no book id, the answer
                // is false. Only otherwise does the per-book database record decide.
                when {
                    multiRoleVoice == null -> false
                    currentVoice == null -> false
                    multiRoleVoice.type == currentVoice.type -> false
                    bid == null -> false
                    else -> BookSimpleRecordDBHandler.canShowTTSMultiVoiceTip(bid)
                }
            }
            callback(canShowTTSMultiVoiceTip)
        }
    }


    /**
     * The plain "switch voice" hint and the multi-role hint are never decided in the same call. On
     * the first call the plain hint is marked and shown, then the method returns, so the
     * multi-role check happens only on later calls.
     */
    private fun checkSwitchVoiceHint(bookId: String, voicesData: XxVoicesData) {
        val dialogContext = activity ?: return
        val hasShownGuide = XxTtsLocalConfig.hasShownSwitchVoiceHint()
        // 先显示"切换更多音色"气泡，显示一次后标记
        if (!hasShownGuide) {
            // The flag is saved before the bubble is shown, so the plain hint appears at most once
            // even if showing it fails or the screen is closed at once.
            XxTtsLocalConfig.saveHasShownSwitchVoiceHint(true)
            hintBubbleWindow = TTSHintBubbleWindow(dialogContext, "切换更多音色", false) { window ->
                window?.close()
            }
            hintBubbleWindow?.setBubbleColor(YWResUtil.getColor(dialogContext, R.color.extension_scrim_strong_p72))
            // Posting to the anchor view defers showing the bubble until the view's queued work
            // has run, so the bubble is positioned against a laid-out view.
            voiceTypeView?.post {
                showHintBubble()
            }
            return
        }
        // 使用协程异步检查，检查通过是否显示多角色气泡
        canShowMultiVoiceTip(bookId, voicesData) { hasMultiRoleVoice ->
            if (hasMultiRoleVoice) {
                // A multi-role bubble that is already showing is left alone, so repeated
                // showVoiceType calls do not stack or flicker bubbles.
                if (hintBubbleWindow?.multiRole == true && hintBubbleWindow?.isShowing == true) return@canShowMultiVoiceTip
                hintBubbleWindow?.close()
                // The old bubble is closed before the field is replaced, because a window that is
                // no longer referenced could no longer be closed through this holder.
                hintBubbleWindow = TTSHintBubbleWindow(dialogContext, "可选多角色音色", true) { bubbleWindow ->
                    bubbleWindow?.close()
                    // 点击后标记已显示
                    GlobalScope.launch(Dispatchers.IO) {
                        saveMultiVoiceTipShown()
                    }
                }
                hintBubbleWindow?.setBubbleColor(YWResUtil.getColor(dialogContext, R.color.extension_scrim_strong_p72))
                voiceTypeView?.post {
                    showHintBubble()
                }
            } else {
                // 如果不满足显示多角色气泡的条件，关闭多角色气泡
                if (hintBubbleWindow?.multiRole == true && hintBubbleWindow?.isShowing == true) {
                    hintBubbleWindow?.close()
                }
            }
        }
    }

    private fun showHintBubble() {
        // The bubble is anchored above the voice-type view; if either the view or the bubble is
        // null, nothing is shown.
        voiceTypeView?.let { hintBubbleWindow?.show(it, Gravity.TOP) }
    }

    private fun saveMultiVoiceTipShown() {
        // The tip record is keyed by the bound book's id, not the bid passed to the check, and
        // nothing is saved while bookInfo or its id is null.
        bookInfo?.let { bookInfo ->
            bookInfo.id?.let { id ->
                BookSimpleRecordDBHandler.saveShowTTSMultiVoiceTip(id.toString())
            }
        }
    }

    /**
     * 提示气泡窗口
     * 用于显示播放相关的提示信息，如"切换更多音色"、"可选多角色音色"等
     */
    class TTSHintBubbleWindow(
        context: Context, 
        showContent: String, 
        multiRole: Boolean,
        callback : (TTSHintBubbleWindow?)->Unit
    ) : HintBubbleWindow(context) {
        // 获取气泡内容
        private val showContent : String = showContent
        // 是否多角色气泡
        val multiRole : Boolean = multiRole
        // 关闭按钮点击回调
        private val clickCallback : (TTSHintBubbleWindow?)->Unit = callback

        /**
         * The view is inflated without a parent, and the bubble window itself supplies the
         * container.
         */
        override fun createView(context: Context, bubbleWindow: HintBubbleWindow): View {
            val inflatedView = LayoutInflater.from(context).inflate(R.layout.xx_text_bubble_layout, null)
            
            val closeBtn: View = inflatedView.findViewById(R.id.bubble_hint_close)
            val contentText: TextView = inflatedView.findViewById(R.id.bubble_hint_text)
            
            // 设置关闭按钮点击事件
            closeBtn.setOnClickListener {
                // The close button does not close the window here; it hands this window to the
                // constructor callback, and each caller's callback closes it.
                handleCloseClick(it)
                EventTrackAgent.onClick(it)
            }
            // 设置文本内容
            contentText.text = showContent
            
            return inflatedView
        }
        
        /**
         * 处理关闭按钮点击
         */
        private fun handleCloseClick(v: View) {
            clickCallback.invoke(this)
        }
    }

    fun findViews() {
        // Every view is looked up from the activity, so a null activity or a missing id leaves the
        // field null and later calls skip that view.
        rootView = activity?.findViewById(R.id.tts_root_view)
        sourceLoadingView = activity?.findViewById(R.id.xx_source_loading)

        titleBackView = activity?.findViewById(R.id.xx_iv_title_back)
        addShelfView = activity?.findViewById(R.id.xx_iv_add_bookshelf)
        moreView = activity?.findViewById(R.id.xx_iv_more)

        titleBackView?.setOnClickListener(mNoDoubleOnclickListener)
        addShelfView?.setOnClickListener(mNoDoubleOnclickListener)
        moreView?.setOnClickListener(mNoDoubleOnclickListener)

        bookNameView = activity?.findViewById(R.id.xx_tv_book_name)
        coverView = activity?.findViewById(R.id.xx_iv_book_cover)
        authorNameView = activity?.findViewById(R.id.xx_tv_author_name)
        chapterNameView = activity?.findViewById(R.id.xx_tv_chapter_name)
        bookNameView?.setOnClickListener(mNoDoubleOnclickListener)
        coverView?.setOnClickListener(mNoDoubleOnclickListener)
        authorNameView?.setOnClickListener(mNoDoubleOnclickListener)
        chapterNameView?.setOnClickListener(mNoDoubleOnclickListener)

        preChapterView = activity?.findViewById(R.id.xx_iv_pre_chapter)
        nextChapterView = activity?.findViewById(R.id.xx_iv_next_chapter)
        playPauseView = activity?.findViewById(R.id.xx_iv_play_pause)
        bufferingView = activity?.findViewById(R.id.xx_iv_buffering)
        preChapterView?.setOnClickListener(mNoDoubleOnclickListener)
        nextChapterView?.setOnClickListener(mNoDoubleOnclickListener)
        playPauseView?.setOnClickListener(mNoDoubleOnclickListener)

        playSpeedLayout = activity?.findViewById(R.id.xx_rl_play_speed)
        playSpeedView = activity?.findViewById(R.id.xx_tv_play_speed)
        playSpeedLayout?.setOnClickListener(mNoDoubleOnclickListener)

        chapterListLayout = activity?.findViewById(R.id.xx_rl_chapter_list)
        totalChapterView = activity?.findViewById(R.id.xx_tv_total_chapter)
        chapterListLayout?.setOnClickListener(mNoDoubleOnclickListener)

        voiceTypeView = activity?.findViewById(R.id.xx_rl_voice_type)
        voiceTypeView?.setOnClickListener(mNoDoubleOnclickListener)

        timerLayout = activity?.findViewById(R.id.xx_ll_timer)
        timerView = activity?.findViewById(R.id.xx_tv_timer)
        timerLayout?.setOnClickListener(mNoDoubleOnclickListener)

        // Drag haptics are off inside the progress view; bindProgressListeners instead triggers a
        // single tap feedback when a drag reaches a border.
        progressView = activity?.findViewById(R.id.progress_view)
        //禁止拖动时的震动
        progressView?.needHapticFeedback = false
        playFollowLayout = activity?.findViewById(R.id.xx_rl_play_follow)
        playFollowView = activity?.findViewById(R.id.xx_tv_play_follow)
        playFollowLayout?.setOnClickListener(mNoDoubleOnclickListener)

        forwardView =  activity?.findViewById(R.id.iv_forward_15s)
        backwardView =  activity?.findViewById(R.id.iv_backward_15s)
        forwardView?.setOnClickListener(mNoDoubleOnclickListener)
        backwardView?.setOnClickListener(mNoDoubleOnclickListener)
        progressTintView = activity?.findViewById(R.id.tv_progress_tint)
    }

    /**
     * 将书籍信息绑定到界面
     */
    fun bindBookInfo(bookId: Long, bookInfo: BookInfo?) {
        this.bookInfo = bookInfo
        // The add-to-shelf button uses INVISIBLE rather than GONE when the book is already on the
        // shelf, so it keeps its space in the layout.
        val bookShelfItem = BookmarkHandle.getInstance().queryBookMark(bookId.toString())
        if (bookShelfItem == null) {
            addShelfView?.visibility = View.VISIBLE
        } else {
            addShelfView?.visibility = View.INVISIBLE
        }
        //书名
        if (bookInfo?.title.isNullOrEmpty() || bookInfo == null) {
            bookNameView?.visibility = View.INVISIBLE
        } else {
            // 检查标题长度，超过10字就截取并添加省略号
            val title = bookInfo.title ?: ""
            // Titles longer than 10 characters are cut to their first 10 and get "..." appended. A
            // 12-character title thus shows 10 characters plus the ellipsis, while a 10-character
            // title stays as is.
            val displayTitle = if (title.length > 10) {
                title.substring(0, 10) + "..."
            } else {
                title
            }
            bookNameView?.text = displayTitle
            bookNameView?.visibility = View.VISIBLE
        }
        
        // 加载封面图片
        bookInfo?.id?.let { bookId ->
            loadCover(bookId)
        }
        
        //作者
        if (bookInfo?.author.isNullOrEmpty() || bookInfo == null) {
            authorNameView?.visibility = View.INVISIBLE
        } else {
            authorNameView?.visibility = View.VISIBLE
            authorNameView?.text = bookInfo.author
        }
        //章节名
        if (XxTtsPlayManager.getCurrentChapter()?.title.isNullOrEmpty() || bookInfo == null) {
            chapterNameView?.visibility = View.INVISIBLE
        } else {
            chapterNameView?.visibility = View.VISIBLE
            chapterNameView?.text = XxTtsPlayManager.getCurrentChapter()?.title
        }

        //播放倍速
        if(bookInfo!=null){
            playSpeedView?.setText(XxTtsPlayManager.getCurrentSpeedName())
        }


        //总章节
        if (bookInfo?.totalChapters ?: 0 <= 0 || bookInfo == null) {
            // A null book or a null or non-positive chapter count hides the view; 120 chapters
            // shows as "120章".
            totalChapterView?.visibility = View.INVISIBLE
        } else {
            val chapterCount = bookInfo.totalChapters
            totalChapterView?.visibility = View.VISIBLE
            totalChapterView?.text = "${chapterCount}章"
        }

        //边听边看 / 音色
        if (bookInfo != null) {
            // Without a book both views are hidden. With a book only the follow-along layout is
            // shown here, because voice-type visibility is set later by showVoiceType.
            playFollowLayout?.visibility = View.VISIBLE
        } else {
            voiceTypeView?.visibility = View.INVISIBLE
            playFollowLayout?.visibility = View.INVISIBLE
        }

        //倒计时
        val timer = when (XxTtsPlayManager.getReaderStatus()) {
            // Status 1 splits the duration by 60, so 125 gives 2 minutes and 5 seconds. Status 2
            // passes the duration as a count, and any other status uses the plain countdown label.
            1 -> {
                val time = XxTtsPlayManager.getReaderDuration()
                val minutes = time / 60
                val seconds = time % 60
                activity?.getString(R.string.xx_play_time_countdown,minutes,seconds)
            }
            2 -> {
                val count = XxTtsPlayManager.getReaderDuration()
                activity?.getString(R.string.xx_play_chapter_countdown,count)
            }
            else -> activity?.getString(R.string.xx_play_countdown)
        }
        timerView?.setText(timer)

        // The tick interval is recomputed on every bind so that it follows the current speed.
        setProgressInterval(XxTtsPlayManager.getSpeedValueFromName())
    }

    fun hideSourceLoading() {
        sourceLoadingView?.visibility = View.GONE
    }

    fun isSourceLoadingVisible(): Boolean {
        return sourceLoadingView?.visibility == View.VISIBLE
    }

    fun showSourceLoading(msg: String) {
        sourceLoadingView?.setMessage(msg)
        // The message is updated every time, but visibility is set only when it changes.
        if (sourceLoadingView?.visibility != View.VISIBLE) {
            sourceLoadingView?.visibility = View.VISIBLE
        }
    }

    fun setChapterName(title: String?) {
        // A null or empty title leaves the previous chapter name on screen instead of clearing it.
        if (title.isNullOrEmpty()) return
        chapterNameView?.visibility = View.VISIBLE
        chapterNameView?.text = title
    }

    fun setPlaySpeedText(text: String?) {
        // This setter, showVoiceType and showTimerText all return early until bindBookInfo has
        // stored a non-null book, so calls made before binding are lost rather than queued.
        if (bookInfo == null) {
            return
        }
        text?.let {
            playSpeedView?.visibility = View.VISIBLE
            playSpeedView?.text = it
        }
    }

    fun getPlaySpeedText(): String? {
        return playSpeedView?.text?.toString()
    }

    fun showVoiceType(voicesData: XxVoicesData) {
        if (bookInfo == null) {
            return
        }
        // With no current voice, the view keeps its previous text and visibility.
        val currentVoice = voicesData.findCurrentVoice() ?: return
        Logger.d("XxTtsPlayVoiceType","selected voice is $currentVoice")
        voiceTypeView?.visibility = View.VISIBLE

        voiceTypeView?.let { voiceTypeView ->
            val currentVoiceName =
                if (YWVoiceType.getVoiceKind(currentVoice.type) == 2) "多角色" else currentVoice.name
            voiceTypeView.text = activity?.getString(R.string.xx_voice_type_format, currentVoiceName) ?: ""
            // The visibility was set just above, so when voiceTypeView is non-null this check
            // holds and the hint logic runs on every call.
            if (voiceTypeView.visibility == View.VISIBLE) {
                checkSwitchVoiceHint(bookInfo?.id.toString(), voicesData)
            }
        }
    }

    fun showTimerText(text: String?) {
        if (bookInfo == null) {
            return
        }
        text?.let {
            timerLayout?.visibility = View.VISIBLE
            timerView?.text = it
        }
    }

    /**
     * 绑定各按钮的点击埋点
     */
    fun bindButtonStat() {
        reportButtonStat("add_bookshelf", addShelfView)
        reportButtonStat("previous_chapter", preChapterView, false)
        reportButtonStat("play_and_pause", playPauseView)
        reportButtonStat("next_chapter", nextChapterView, false)
        reportButtonStat("speed", playSpeedLayout, false)
        reportButtonStat("catalog", chapterListLayout)
        reportButtonStat("speaker", voiceTypeView, false)
        reportButtonStat("watch_when_listen", playFollowLayout, false)
        reportButtonStat("more", moreView, false)
        StatisticsBinder.bindStatistical(backwardView, AppStaticButtonStat("backward"))
        StatisticsBinder.bindStatistical(forwardView, AppStaticButtonStat("forward"))
    }

    /**
     * 根据当前章节序号更新上一章/下一章按钮可用状态
     */
    fun updateChapterButtons(chapterInfo: ChapterInfo?) {
        if (chapterInfo == null) {
            return
        }
        // A missing seq counts as 0, which leaves the previous button enabled. Seq 1 disables it,
        // and with 100 total chapters seq 100 disables next.
        val seq = chapterInfo.seq ?: 0
        preChapterView?.isEnabled = seq != 1
        bookInfo?.let {
            val totalChapters = it.totalChapters ?: 0
            // Without a bound book the next button keeps its current state; a missing total counts
            // as 0, which disables next for every seq of 0 or more.
            nextChapterView?.isEnabled = seq < totalChapters
        }
    }

    /**
     * 更新播放状态
     * @param isPlaying 是否正在播放
     * @param isBufferingPlay 是否是缓冲动画
     */
    fun updatePlayState(isPlaying: Boolean = XxTtsPlayManager.isPlayingState(), isBufferingPlay: Boolean = false) {
        // The spinner and the button are never visible together. While buffering, the isPlaying
        // argument is ignored and the icon is not updated.
        if (isBufferingPlay) {
            // 缓冲状态：显示动画，隐藏按钮
            bufferingView?.visibility = View.VISIBLE
            playPauseView?.visibility = View.GONE
        } else {
            // 非缓冲状态：显示按钮，隐藏动画
            bufferingView?.visibility = View.GONE
            playPauseView?.visibility = View.VISIBLE
            
            // 根据播放状态设置按钮图标
            if (isPlaying) {
                playPauseView?.setImageResource(R.drawable.xx_ic_pause)
            } else {
                playPauseView?.setImageResource(R.drawable.xx_ic_play)
            }
        }
    }

    fun setReadProgress(readProgress: Int) {
        val chapter = XxTtsPlayManager.getCurrentTxtChapter()
        val contentLen = chapter?.content?.length ?: 0
        if (contentLen == 0) return
        // The fraction is characters read over the chapter length: 500 of 2000 characters gives
        // 0.25. A missing or empty chapter returns early with no update.
        val curProgress = readProgress.toFloat() / contentLen
        activity?.runOnUiThread {
            applyProgress(curProgress)
        }
    }

    fun updateBufferProgress(bufferProgress: Long) {
        val chapter = XxTtsPlayManager.getCurrentTxtChapter()
        val buffLen = chapter?.buffLen ?: 0
        // This divides by buffLen rather than the content length, and a zero buffLen yields 0. For
        // example, offset 300 with buffLen 1200 gives 0.25.
        val curProgress = if (buffLen == 0) 0f else bufferProgress.toFloat() / buffLen
        activity?.runOnUiThread {
            applyProgressOnUi(curProgress)
        }
    }

    /**
     * 更新快退/快进按钮可用状态
     * @param previousEnable 快退按钮是否可用
     * @param nextEnable 快进按钮是否可用
     */
    fun updateNavigation(previousEnable: Boolean, nextEnable: Boolean) {
        activity?.runOnUiThread {
            applyNavigationState(previousEnable, nextEnable)
        }
    }

    /**
     * 根据语速设置进度条刷新间隔
     */
    fun setProgressInterval(progress: Float) {
        // The interval in milliseconds is 1000 divided by the speed value, so speed 2.0 gives 500
        // and speed 1.0 gives 1000. A faster speed makes the bar tick more often.
        progressView?.mInterval = (1000 / progress).roundFloatToInt().toLong()
    }

    /**
     * 更新进度条展示
     */
    fun updateProgressView() {
        // Loads the current chapter, cleans its content, sets buffLen from the reader's pages when
        // applicable, then sizes the bar and places the thumb. The second lambda handles a failed
        // load.
        XxTtsPlayManager.loadCurrentChapter({ _, contentReady ->
            //获取完内容才有currentChapter
            val currentChapter = XxTtsPlayManager.getCurrentTxtChapter()
            var volume = 0

            // The clean-up below rewrites currentChapter.content in place, so the later character
            // count and read progress use the cleaned text.
            if (contentReady) {
                var readyContent = false
                val voiceKind = YWVoiceType.getVoiceKind(XxTtsPlayManager.getVoicesInfo().findCurrentVoice()?.type ?: 0)
                // For voice kind 2, the same kind shown as the multi-role label, two regex passes
                // strip extra text blocks, and buffLen is later taken from the reader pages.
                if (voiceKind == 2) {
                    currentChapter?.content?.let {
                        currentChapter.content = it.replace(Regex("\\n\\u2029[\\s\\S]+\\u2029"), "")
                    }
                    currentChapter?.content?.let {
                        currentChapter.content = it.replace(Regex("\\s.(本章完)[\\s\\S]+"), "")
                    }
                    readyContent = true
                }

                // ReadSettingHolder.enabled selects between removing the two literal separator
                // sequences and a regex removal. Only the regex branch also sets readyContent.
                if (ReadSettingHolder.enabled) {
                    currentChapter?.content = currentChapter?.content?.replace("\u2029\u3000\u2029", "")?.replace("\u3000\u2029\u3000", "")
                } else {
                    currentChapter?.content =
                        currentChapter?.content?.replace(Regex("\\n\\u2029[\\s\\S]+\\("), "")
                    readyContent = true
                }
                // buffLen is updated only when the reader engine's first loaded page belongs to
                // this chapter; otherwise the chapter keeps its previous buffLen.
                if (readyContent) {
                    val ywEngine: YWBookReader? = ReaderModule.bookReader
                    if (ywEngine != null) {
                        val pages = ywEngine.viewController.pageList
                        val firstChapterId = pages?.firstOrNull()?.chapterId
                        // 当前页属于该章节时，从后往前找到标记行，以它的偏移作为缓冲长度
                        if (firstChapterId == currentChapter?.chapterId && pages != null) {
                            // Pages and lines are scanned from the end, and the labelled break
                            // stops both loops at the last line whose lineIndex is 1. Its
                            // chapterEndOffset becomes buffLen, and if no such line exists buffLen
                            // is unchanged.
                            outer@ for (i in pages.size - 1 downTo 0) {
                                val lines = pages[i].lines
                                for (j in lines.size - 1 downTo 0) {
                                    val lineInfo = lines[j]
                                    if (lineInfo.lineIndex == 1) {
                                        currentChapter?.buffLen = lineInfo.chapterEndOffset.toInt()
                                        break@outer
                                    }
                                }
                            }
                        }
                    }
                }
            }


            if (currentChapter != null) {
                currentChapter.content?.let {
                    // Carriage returns, newlines, commas, the two curly quotes, U+3000 and spaces
                    // are removed before counting, so they add nothing to the length used to size
                    // the bar.
                    volume = Regex("[\\r,\\n,\u201c,\u201d,\u3000, ]").replace(it, "").length
                }
            }

            //计算进度
            val charDuration = (XxTtsPlayManager.getVoicesInfo().getCharDuration())
            // The maximum is the character count times the per-character duration divided by 1000.
            // For example, 3000 characters at 200 per character gives 600.
            val roundFloatToInt = ((volume * charDuration) / 1000F).roundFloatToInt()
            progressView?.maxValue = roundFloatToInt
            progressView?.setTouchEnabled(true)
            // 如果有pending seek位置且暂停中，使用pending位置更新缓冲进度
            if (XxTtsPlayManager.getPendingSeekOffset() != -1L && XxTtsPlayManager.isPaused()) {
                // A pending seek offset other than -1 takes priority only while paused. Otherwise
                // the thumb is placed from the current chapter offset, with 0 as the fallback.
                updateBufferProgress(XxTtsPlayManager.getPendingSeekOffset())
            } else {
                val chapterOffset = XxTtsPlayManager.getCurrentPosition()?.chapterOffset ?: 0L
                updateBufferProgress(chapterOffset)
            }
        }) {
            // 失败回调：更新UI状态
            activity?.runOnUiThread {
                // On failure the bar is reset to an empty, untouchable state and the forward
                // button is dimmed. The backward button is left as it was.
                progressView?.maxValue = 0
                progressView?.setTouchEnabled(false)
                progressView?.setProgress(0f)
                forwardView?.isEnabled = false
                forwardView?.alpha = 0.4f
            }
        }
    }



    /**
     * 播放状态改变时调用，播放中刷新进度条，否则停止自动进度
     */
    fun onPlayStateChanged(state : Int){
        // State 2 reloads the chapter and progress; every other state stops the bar's automatic
        // advance.
        if(state == 2){
            updateProgressView()
        }
        if(state != 2){
            progressView?.stopAutoProgress()
        }
    }

    /**
     * 释放进度条资源
     */
    fun releaseProgress(){
        progressView?.stopAutoProgress()
    }

    fun setProgressCallback(callback : ((Float,TxtChapter?) -> Unit)?) {
        this.progressCallback = callback
    }

    fun getProgressCallback(): ((Float,TxtChapter?) -> Unit)? {
        return progressCallback
    }
    
    fun bindProgressListeners() {
        progressView?.setCurAttachBorderListener {
            // Border codes from the progress view map to step-button states: 1 blocks backward, 2
            // blocks forward, and any other value enables both.
            when (it) {
                // 1：不可快退
                1 -> updateNavigation(false, true)
                // 2：不可快进
                2 -> updateNavigation(true, false)
                else -> updateNavigation(true, true)
            }
        }

        progressView?.setDragAttachBorderListener {
            // This is the only drag haptic, because findViews turned off the view's own drag
            // haptics.
            progressView?.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)
        }

        progressView?.setProgressChangedListener {
            flag, newProgress ->
            progressTintView?.text = "${progressView?.toStringListener?.invoke(progressView?.curValue ?: 0)}/${progressView?.toStringListener?.invoke(progressView?.maxValue ?: 0)}"
            // The tooltip shows current and maximum values formatted by the view's
            // toStringListener. Flag 0 shows it at once; flag 1 marks a finished drag.
            if (flag == 0) {
                progressTintView?.clearAnimation()
                progressTintView?.setVisible()
            } else if (flag == 1) {
                progressCallback?.invoke(newProgress,XxTtsPlayManager.getCurrentTxtChapter())
                // After a finished drag, the new progress goes to progressCallback. The tooltip
                // fades from opaque to transparent over 800 ms after a 1000 ms delay, and its
                // visibility is set to GONE in the same pass.
                val alphaAnimation = AlphaAnimation(1.0f, 0.0f).apply {
                    duration = 800L
                    startOffset = 1000L
                }
                progressTintView?.startAnimation(alphaAnimation)
                progressTintView?.setGone()
                // 进度拖动埋点 A100
                val params = LinkedHashMap<String, String>()
                params["dt"] = "button"
                params["pdid"] = "player"
                params["x2"] = "3"
                params["did"] = "progress"
                // The drag statistic is reported through RDM under event A100 with a fixed
                // parameter set that does not depend on the drag value.
                RDM.stat("A100", params, ReaderApplication.getApplicationImp())
            }

        }


        activity?.context?.let {
            val backgroundColor = getColorFromRes( R.color.extension_scrim_strong_p72, it)

            // The tooltip background is a bubble drawable in the scrim colour, also used for the
            // hint bubbles, with a dimension of 18 converted by toDimensionInt.
            progressTintView?.background = BubbleDrawable(backgroundColor, toDimensionInt(18))
        }

    }
}
