/*
 * Shows a splash ad image with skip and detail buttons, and times its display together with the
 * hosting SplashBaseActivity. setAdvData stores the ad, takes its display length from the ad's
 * last field, starts the image load and binds statistics once. The load posts a 3-second timeout
 * on the main-thread handler. On success it cancels the timeout, shows the buttons, counts the
 * show and starts the activity's countdown. On failure, timeout or no ad it calls finishSplash,
 * which hides the views and asks the activity to dismiss. lastShowTime, imageLoaded and
 * countdownDone decide what getDelayTime, updateCountdown and resumeCountDown report.
 */
package com.xx.reader.launch.splash.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.activity.SplashBaseActivity
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.common.imageloader.YWImageOptionUtil
import com.qq.reader.common.monitor.ActivityLeakSolution
import com.qq.reader.common.stat.spider.AppStaticButtonStat
import com.qq.reader.common.stat.spider.AppStaticUtils
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.StatisticsBinder
import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.R
import com.xx.reader.ReaderApplication
import com.xx.reader.launch.splash.SplashHandler
import com.xx.reader.launch.splash.bean.SplashAdItemBean
import com.ixlefen.component.imageloader.YWImageLoader
import com.ixlefen.component.imageloader.strategy.OnImageListener

class SplashImageUi : HookConstraintLayout {

    /**
     * Set on image success or in finishSplash. getDelayTime measures elapsed time from here.
     */
    private var lastShowTime: Long = 0
    /**
     * Selects which branch getDelayTime uses: the full ad duration or the short wait.
     */
    private var imageLoaded = false
    /**
     * Set by image success and by finishSplash. resumeCountDown does nothing while this is false.
     */
    private var finished = false
    private var paused = false
    private var skipButton: View? = null
    private var bgImage: ImageView? = null
    private var detailView: TextView?= null
    /**
     * Keeps the statistics binding in setAdvData to a single pass, even if new ad data is set
     * later.
     */
    private var statReported = false
    /**
     * Non-null only while a timeout is pending. Success clears it, so a later load can post a
     * fresh one.
     */
    private var timeoutRunnable: Runnable? = null
    @JvmField
    var activity: SplashBaseActivity? = null
    private var adItem: SplashAdItemBean? = null
    private var adClickListener: OnClickListener? = null
    /**
     * Default of 5000 ms. setAdvData replaces it only when the ad's last value is above 0.
     */
    private var adDuration: Long = 5 * 1000
    /**
     * True hides the skip button in updateCountdown. Only a successful image load sets it to
     * false.
     */
    private var countdownDone: Boolean = true
    private var handler = Handler(Looper.getMainLooper())

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Every constructor reaches this block, so the layout and click listeners are set up whichever
     * one is used.
     */
    init {
        initView()
    }

    private fun initView() {
       LayoutInflater.from(context).inflate(R.layout.splash_image_ui, this)
       skipButton = findViewById(R.id.btn_splash_skip)
       skipButton?.setOnClickListener(object : OnClickListener {
           override fun onClick(v: View?) {
             onSkipClick(v)
           }
       })
       // Stays hidden until the image loads successfully.
       skipButton?.visibility = GONE
       bgImage = findViewById<View>(R.id.bg_image) as ImageView
       detailView = findViewById(R.id.splash_click_to_view_detail)
       detailView?.setOnClickListener(object : OnClickListener {
           override fun onClick(v: View?) {
               onDetailClick(v)
           }
       })
        detailView?.visibility = GONE
    }

    /**
     * 点击跳过
     */
    private fun onSkipClick(view: View?) {
        activity?.sendDismissMsg()
        EventTrackAgent.onClick(view)
    }

    /**
     * 点击详情
     */
    private fun onDetailClick(view: View?) {
        // With no destination URL the click is only tracked, and the ad click listener is not
        // called.
        val destUrl = adItem?.destUrl ?: ""
        if (TextUtils.isEmpty(destUrl)) {
            EventTrackAgent.onClick(view)
            return
        }
        adClickListener?.onClick(view)
        EventTrackAgent.onClick(view)
    }


    /**
     * 加载启动图
     */
    private fun loadSplashImage() {
        if (bgImage == null) return
        // Reset so that getDelayTime uses the short-wait branch until this load succeeds.
        imageLoaded = false
        Logger.d(
            "SplashImageUi", "setSplashImage ${adItem?.resourceUrl}"
        )
        if (adItem != null) {
            // Only one timeout is posted. If no callback arrives within 3000 ms, the splash
            // finishes.
            if (timeoutRunnable == null) {
                timeoutRunnable = Runnable {
                    Logger.d("SplashImageUi", "setSplashImage timeout ", true)
                    finishSplash()
                }
                handler.postDelayed(timeoutRunnable!!, 3000)
            }
            YWImageLoader.displayImageWithConfigAndListener(bgImage,adItem?.resourceUrl,YWImageOptionUtil.getInstance().sizedCachedConfig(
                CommonConstant.screenWidth,CommonConstant.screenHeight),object : OnImageListener{
                override fun onSuccess(drawable: Drawable) {
                    Logger.d(
                        "SplashImageUi",
                        "setSplashImage onSuccess  ${adItem?.resourceUrl}",
                        true
                    )
                    ReaderApplication.timeLog.addSplit("setSplashImage setImageBitmap")
                    imageLoaded = true
                    lastShowTime = System.currentTimeMillis()
                    // Keeps the skip button visible when the activity calls updateCountdown.
                    countdownDone = false
                    finished = true

                    // Cancels the timeout so it cannot finish the splash after the image is
                    // already showing.
                    timeoutRunnable?.let {
                        handler.removeCallbacks(it)
                        timeoutRunnable = null
                    }

                    if (TextUtils.isEmpty(adItem?.destUrl)) {
                        detailView?.visibility = View.GONE
                    } else {
                        detailView?.visibility = View.VISIBLE
                        detailView?.text =
                            adItem?.destIntro ?: "点击查看详情"
                    }

                    skipButton?.visibility = View.VISIBLE
                    // A missing ad id is counted under 0.
                    SplashHandler.increaseShowCount(adItem?.id ?: 0)

                    val activity = this@SplashImageUi.activity
                    if (activity != null && activity.isReady) {
                        activity.startCountDown()
                    }
                }

                override fun onFail(msg: String) {
                    Logger.d(
                        "SplashImageUi",
                        "setSplashImage onFail  ${adItem?.resourceUrl}",
                        true
                    )
                    finishSplash()
                }

            })
        } else {
            // Without an ad there is nothing to load, so the splash ends at once.
            finishSplash()
        }
    }

    /**
     * Hides the image and the skip button and marks the view finished, but leaves imageLoaded
     * unchanged. Dismissal is requested only when the activity reports ready.
     */
    public fun finishSplash() {
        lastShowTime = System.currentTimeMillis()
        countdownDone = true
        skipButton?.visibility = View.GONE
        bgImage?.visibility = View.GONE
        finished = true
        val activity = this.activity
        if (activity?.isReady == true) {
            activity.sendDismissMsg()
        }
    }

    /**
     * 倒计时
     */
    fun updateCountdown(second: Int) {
        if (!countdownDone) {
            skipButton?.visibility = View.VISIBLE
        } else {
            skipButton?.visibility = View.GONE
        }
        // The skip view must be a non-null TextView, or this cast throws.
        val btSkip = skipButton as TextView
        // For second = 3 this shows "3s  |  跳过".
        btSkip.text = "${second}s  |  跳过"
    }

    /**
     * 获取剩余展示时长
     */
    fun getDelayTime(): Long {
        // Loaded case: with a 5000 ms duration shown 1200 ms ago, 3800 is returned. Otherwise the
        // wait is 250 ms on first install and 450 ms after that, so 100 ms elapsed on first
        // install gives 150, and 600 ms gives 0. lastShowTime starts at 0, so before any load
        // result the elapsed time is huge and 0 is returned.
        val currentTime = System.currentTimeMillis()
        val delayTime =  (currentTime - lastShowTime)
        return when {
            imageLoaded -> if (delayTime < adDuration) adDuration - delayTime else 0L
            else -> {
                val requiredTime = if (ReaderApplication.isFirstInstall) 250L else 450L
                val remainingTime = requiredTime - delayTime
                if (remainingTime >= 0) remainingTime else 0L
            }
        }
    }

    fun isFinished(): Boolean = finished


    fun setAdClickListener(listener: OnClickListener){
        adClickListener = listener
    }

    fun setAdvData(item: SplashAdItemBean?){
        adItem = item
        // A null ad or null last gives 5, i.e. 5000 ms, and last = 3 gives 3000 ms. A value of 0
        // or below keeps the previous duration.
        val last = adItem?.last ?: 5
        if (last > 0) {
            adDuration = last * 1000L
        }
        loadSplashImage()

        if(!statReported){
            statReported = true
            val bean = adItem
            val jsonStr = AppStaticUtils.buildKeyValueJson(
                "adid",
                bean?.id.toString()
            )
            // Attaches the page-level parameters from applyStatParams to this view. The skip and
            // detail buttons get their own button stats below.
            StatisticsBinder.bindStatistical(this) { set ->
                applyStatParams(jsonStr, set)
            }

            StatisticsBinder.bindStatistical(
                skipButton, AppStaticButtonStat(
                    "skip",
                    jsonStr
                )
            )
            StatisticsBinder.bindStatistical(
                detailView,
                AppStaticButtonStat("jump_btn", jsonStr)
            )
        }
    }

    fun releaseImage(){
        bgImage?.let {
            // Enables the drawing cache and reads it, recycling that bitmap if the read succeeds.
            // It then calls fixActivityLeak for the activity and clears the image drawable.
            it.isDrawingCacheEnabled = true
            var bitmap: Bitmap? = null
            try {
                bitmap = it.drawingCache
            } catch (e: Exception) {
                e.printStackTrace()
            }
            ActivityLeakSolution.fixActivityLeak(activity)
            bitmap?.recycle()
            it.setImageDrawable(null)
        }

    }

    fun pauseCountDown(){
        // Removes the activity's pending dismiss message and its countdown, and marks the view
        // paused.
        paused = true
       activity?.removeDismissMsg()
        activity?.removeCountDown()
    }

    fun resumeCountDown(){
        // Acts only if the view was paused and has finished, and the activity is ready. If the
        // display time has run out it dismisses and returns with paused still true. Otherwise it
        // restarts the activity's countdown.
        if(paused && activity!= null && activity!!.isReady && isFinished()){
            if(getDelayTime() <= 0){
                activity?.sendDismissMsg()
                return
            } else {
                activity?.startCountDown()
            }
        }
        paused = false
    }


    companion object {
        private fun applyStatParams(
            jsonStr: String?,
            set: DataSet?
        ) {
            // Fixed keys go into the data set along with the ad-id JSON. A null set is ignored.
            set?.put("pdid", "launch_ad")
            set?.put("x2", "0")
            set?.put("x5", jsonStr)
        }
    }
}
