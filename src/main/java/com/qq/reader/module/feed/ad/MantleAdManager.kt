/*
 * Runs one shared full-screen mantle ad for the feed's background fragment: it reports a stat
 * event, requests the ad through NativeMantleAd and, on failure, tells the fragment's top banner
 * card the ad is finished. A main-looper handler drives a per-second countdown that updates the
 * skip button and starts the dismissal on its last tick. Dismissal is two chained 300 ms
 * animations: step 1 shrinks and fades the ad container toward the banner, and step 2 flies a
 * snapshot of the banner into the banner's position. Every failure path and the end of step 2 go
 * through resetAndClear, which drops the held fragment and container.
 */
package com.qq.reader.module.feed.ad

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.qq.reader.module.feed.card.FeedBannerCard
import com.qq.reader.module.feed.subtab.rbgp.FeedBGFragment
import com.tencent.util.WeakReferenceHandler
import com.xx.reader.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.component.rdm.RDM
import com.ixlefen.cooperate.adsdk.core.ad.NativeMantleAd
import com.ixlefen.cooperate.adsdk.interf.IMantleAdLoadListener
import com.ixlefen.cooperate.adsdk.model.ErrorBean
import com.ixlefen.cooperate.adsdk.model.request.MantleAdRequestParam
import java.util.HashMap
import kotlin.LazyThreadSafetyMode

/**
 * Private constructor: the only instance is the lazily created one exposed by instance, so all
 * callers share this state.
 */
class MantleAdManager private constructor() {
    private var bgFragment: FeedBGFragment? = null
    private var container: ViewGroup? = null
    private var callback: Handler.Callback? = null
    /**
     * When true, the last countdown tick updates the label but does not start the dismissal.
     */
    private var dismissPending = false
    /**
     * Set before the request is sent and cleared again on a load error, so it means a load was
     * started and has not failed.
     */
    private var loaded = false
    private var showing = false
    /**
     * Message code of countdown ticks; resetAndClear removes messages with it so no tick fires
     * after teardown.
     */
    private val countdownWhat = 1
    private var pageType: String? = null
    private var handler: Handler? = null


    init {

        val switchRoot = this

        // The callback forwards to the companion's handleCountdown with this instance, and the
        // handler runs on the main looper so ticks can touch views.
        this.callback = Handler.Callback { message -> handleCountdown(switchRoot, message) }
        this.handler = WeakReferenceHandler(Looper.getMainLooper(), this.callback)
    }
    /**
     * Common end of every dismissal path: clears showing, marks the ad closed, stops the
     * countdown, removes the ad views and snapshot background, and lets the banner card reset and
     * finish; later steps and ticks then see null references and stop.
     */
    private fun resetAndClear(vedioLayoutContainer: ViewGroup?, cover: FeedBannerCard?) {
        showing = false
        adClosed = true
        handler?.removeMessages(countdownWhat)
        vedioLayoutContainer?.removeAllViews()
        vedioLayoutContainer?.setBackground(null)
        cover?.resetMantleAdState()
        cover?.onMantleAdFinished()
        container = null
        bgFragment = null
    }

    private fun startStep1Animation(vedioLayoutContainer: ViewGroup?) {
        // Without the fragment there is no banner to animate toward, so the ad is torn down at
        // once.
        if (bgFragment == null) {
            resetAndClear(vedioLayoutContainer, null)
            return
        }

        val cover: FeedBannerCard? = bgFragment!!.topBannerCard
        // bitmap holds the banner view, not a Bitmap; its size is the target of the shrink.
        val bitmap = cover?.getBannerView()
        if (vedioLayoutContainer == null || bitmap == null) {
            resetAndClear(vedioLayoutContainer, cover)
            return
        }

        val animation1 = AnimationSet(true)
        // E.g. a 1000x400 banner in a 1080x1920 container gives scaleX about 0.93 and scaleY about
        // 0.21, stretched by 1.2 to about 0.25.
        val scaleX = bitmap.width.toFloat() / vedioLayoutContainer.getWidth()
        val scaleY = bitmap.height.toFloat() / vedioLayoutContainer.getHeight()

        // Pivot X is the banner centre as a fraction of container width (500/1080, about 0.46);
        // pivot Y lies 200 dp below the banner centre.
        val scaleAnimation = ScaleAnimation(
            1.0f,
            scaleX,
            1.0f,
            1.2f * scaleY,
            Animation.RELATIVE_TO_SELF,
            bitmap.width / 2.0f / vedioLayoutContainer.getWidth(),
            Animation.RELATIVE_TO_SELF,
            (bitmap.height / 2.0f + YWCommonUtil.dpToPx(200.0f)) / vedioLayoutContainer.getHeight()
        )

        val alphaAnimation = AlphaAnimation(1.0f, 0.0f)

        animation1.addAnimation(scaleAnimation)
        animation1.addAnimation(alphaAnimation)
        animation1.setFillAfter(true)
        animation1.setRepeatCount(0)
        animation1.setDuration(300L)
        animation1.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                startStep2Animation(vedioLayoutContainer)
                MantleAdLogger.logDebug("MantleAdManager.startSet1Animation() -> onAnimationEnd()")
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        vedioLayoutContainer.startAnimation(animation1)
    }

    private fun startStep2Animation(vedioLayoutContainer: ViewGroup?) {
        if (bgFragment == null) {
            resetAndClear(vedioLayoutContainer, null)
            return
        }

        val cover = bgFragment!!.topBannerCard
        val bitmap = cover?.getBannerView()
        if (vedioLayoutContainer == null || bitmap == null) {
            resetAndClear(vedioLayoutContainer, cover)
            return
        }

        vedioLayoutContainer.getLayoutParams().height = cover!!.bannerLayout.getHeight()

        val lastLocation = IntArray(2)
        // The anchor's window Y is where the translation ends; it starts 200 dp down, the offset
        // step 1 used for its pivot.
        cover.getBannerAnchorView().getLocationInWindow(lastLocation)

        val animationSet = AnimationSet(true)
        val translateAnimation = TranslateAnimation(
            0f,
            0f,
            YWCommonUtil.dpToPx(200.0f).toFloat(),
            lastLocation[1].toFloat()
        )

        // Starts wider by both horizontal margins and returns to 1, e.g. width 1000 and margin 40
        // gives 1080/1000 = 1.08.
        val scaleX = (vedioLayoutContainer.getWidth().toFloat() + cover.horizontalMargin * 2) / vedioLayoutContainer.getWidth()
        val scaleY = 1.2f
        val scaleAnimation = ScaleAnimation(
            scaleX, 1.0f, scaleY, 1.0f, Animation.RELATIVE_TO_SELF,
            bitmap.width / 2.0f / vedioLayoutContainer.getWidth(), Animation.RELATIVE_TO_SELF,
            bitmap.height / 2.0f / vedioLayoutContainer.getHeight()
        )

        // The banner drawn into a Bitmap becomes the container background, so the fly-in shows a
        // still copy.
        val bitmap2 = captureViewBitmap(bitmap)
        if (bitmap2 == null) {
            showing = false
            MantleAdLogger.logDebug("MantleAdManager.startStep2Animation() -> bitmap == null, isShowing = false")
        }

        MantleAdLogger.logDebug("MantleAdManager.startStep2Animation() -> vedioLayoutContainer.removeAllViews() start")
        // Ad views are removed first so only the banner image shows during the fly-in.
        vedioLayoutContainer.removeAllViews()
        MantleAdLogger.logDebug("MantleAdManager.startStep2Animation() -> vedioLayoutContainer.removeAllViews() end")

        vedioLayoutContainer.setBackground(BitmapDrawable(vedioLayoutContainer.getResources(), bitmap2))
        val alphaAnimation = AlphaAnimation(0f, 1f)
        animationSet.setFillAfter(true)
        animationSet.setDuration(300L)
        animationSet.addAnimation(translateAnimation)
        animationSet.addAnimation(scaleAnimation)
        animationSet.addAnimation(alphaAnimation)
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {}

            override fun onAnimationEnd(animation: Animation?) {
                resetAndClear(vedioLayoutContainer, cover)
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })
        vedioLayoutContainer.startAnimation(animationSet)
    }
    private fun captureViewBitmap(view: View): Bitmap? {
        // Unmeasured or collapsed views yield null rather than reaching createBitmap, which
        // rejects a zero or negative size.
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null
        }
        val bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Shifting by the negative scroll draws the currently scrolled-to content at the Bitmap
        // origin.
        canvas.translate(-view.getScrollX().toFloat(), -view.getScrollY().toFloat())
        view.draw(canvas)
        return bitmap
    }

    private fun buildStatParams(): Map<String, String> {
        val hashMap: MutableMap<String, String> = HashMap<String, String>()
        hashMap.put("x1", "13200000")
        hashMap.put("x2", "3")
        // x3 is set only for the two known page types; any other or null pageType leaves it out.
        if (pageType == "page_boy") {
            hashMap.put("x3", "2200002")
        } else if (pageType == "page_girl") {
            hashMap.put("x3", "2200003")
        }
        hashMap.put("x4", "768")
        return hashMap
    }

    private fun dismissAd(vedioLayoutContainer: ViewGroup?) {
        startStep1Animation(vedioLayoutContainer)
    }

    fun isLoaded(): Boolean {
        return loaded
    }


    fun isShowing(): Boolean {
        return showing
    }



    fun loadAndShowMantleAd(fragment: Fragment, pageType: String?) {
        MantleAdLogger.logDebug("MantleAdManager.loadAndShowMantleAd() -> onLoadSuccess()")
        this.pageType = pageType
       setLoaded(true)

        val c: FragmentActivity? = fragment.getActivity()
        // Only a FeedBGFragment has a top banner card to notify; other fragments still load the
        // ad.
        if (fragment is FeedBGFragment) {
            fragment.topBannerCard?.onMantleAdLoadStart()
        }
        RDM.stat("event_P163", buildStatParams(), c)

        NativeMantleAd.loadAd(
            c,
            MantleAdRequestParam(37L),
            object : IMantleAdLoadListener {
                // Flags change on the callback's thread, but the banner card is notified on the UI
                // thread, and only when an activity exists.
                override fun onError(error: ErrorBean) {
                    MantleAdLogger.logDebug("MantleAdManager.loadAndShowMantleAd() -> onFail()，errCode=" + error.errorCode + ",errMsg=" + error.errorMsg)
                    setLoaded(false)
                    adClosed = true
                    c?.runOnUiThread(
                        Runnable {
                            if (fragment is FeedBGFragment) {
                                fragment.topBannerCard?.onMantleAdFinished()
                            }
                        }
                    )
                }
            }
        )
    }

    companion object {
        /**
         * Each tick carries the remaining milliseconds in obj and reschedules itself a second
         * later with 1000 less: 3000 shows 2, 2000 shows 1, and 1000 shows 1 and starts dismissAd
         * unless dismissPending is set. A non-Int obj drops the tick; every message counts as
         * handled.
         */
        private fun handleCountdown(host: MantleAdManager, msg: Message): Boolean {
            if (msg.what == host.countdownWhat) {
                val msgCountdownTime = msg.obj as? Int ?: return true

                if (msgCountdownTime > 1000) {
                    val nextCountdownTime = msgCountdownTime - 1000
                    val nextMsg = Message.obtain().apply {
                        what = host.countdownWhat
                        obj = nextCountdownTime
                    }
                    host.handler?.sendMessageDelayed(nextMsg, 1000L)

                    val skipButton = host.container?.findViewById<TextView>(R.id.btn_mantlead_skip)
                    skipButton?.text = "跳过 ${nextCountdownTime / 1000}"
                } else {
                    val skipButton = host.container?.findViewById<TextView>(R.id.btn_mantlead_skip)
                    skipButton?.text = "跳过 ${msgCountdownTime / 1000}"

                    if (!host.dismissPending) {
                        host.dismissAd(host.container)
                    }
                }
            }
            return true
        }

        /**
         * SYNCHRONIZED lazy builds the single instance once even if first reached from several
         * threads.
         */
        private val instanceLazy: kotlin.Lazy<MantleAdManager> = kotlin.lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MantleAdManager()
        }

        val instance: MantleAdManager
            get() = instanceLazy.value



        /**
         * Static field, set true on a load error and at every teardown.
         */
        @kotlin.jvm.JvmField
        var adClosed: Boolean = false

    }
    fun setLoaded(isLoaded: Boolean) {
        this.loaded = isLoaded
    }
}
