/*
 * Shows a list of barrage items one at a time in a single view. On each tick the next item is
 * bound through onBindView, and the view slides and fades in. Two seconds later it fades out, and
 * the end of the fade posts the next tick. The running flag gates this chain: start sets it and
 * posts the first tick, and it is cleared by clear, release, an empty list, reaching the end
 * without loop, or a lone item with dismissOnSingle set. All posting goes through a Handler built
 * on the constructing thread's looper, so without a looper nothing is ever scheduled; targetView
 * must be set before start or clear.
 */
package com.qq.reader.worldbarrage

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.res.Resources
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.animation.OvershootInterpolator

/**
 * slideDistance is 360dp in system display metrics, and the view enters from 35% of it; at density
 * 2.625 that is 945 px, so it starts about 330.75 px to the right.
 */
class WorldBarrageController<T> {

    /**
     * handler
     */
    private var handler: Handler? = Looper.myLooper()?.let { Handler(it) }

    /**
     * 弹幕列表, 可返回修改
     */
    val barrages = mutableListOf<T>()

    /**
     * 滑动距离
     */
    var slideDistance = dpToPx(360)

    /**
     * 弹幕 view
     */
    lateinit var targetView: View

    /**
     * 当前帧延迟
     */
    val frameDelay = 50L

    /**
     * 是否正在执行
     */
    private var running = false

    /**
     * 是否循环
     */
    var loop = false

    /**
     * 当为单条弹幕时, 是否不再显示
     */
    var dismissOnSingle = false

    /**
     * 弹幕渲染回调
     */
    var onBindView: OnBindView<T>? = null

    private fun startFadeOut() {
        val alphaAnim = ObjectAnimator.ofFloat(targetView, "alpha", 1.0f, 0.0f)
        alphaAnim.duration = 50
        alphaAnim.start()
        alphaAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                // After clear, running is false, so this tick returns at once; after release the
                // handler is null and nothing is posted.
                reschedule(tickRunnable, frameDelay)
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {
            }

        })
    }

    // dp value to px value
    private fun dpToPx(dpVal: Int): Int {
        // Uses the system display metrics rather than an app context's.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpVal.toFloat(), Resources.getSystem().displayMetrics).toInt()
    }

    private fun reschedule(tick: Runnable, delay: Long) {
        // Removing first keeps at most one pending copy of each runnable, so repeated start calls
        // do not stack ticks.
        handler?.removeCallbacks(tick)
        handler?.postDelayed(tick, delay)
    }

    /**
     * 当前展示的弹幕索引
     */
    var currentIndex = 0
        /**
         * Points at the next item to show, not the one on screen.
         */
        private set

    private val tickRunnable = Runnable {
        showNext()
    }

    private fun showNext() {
        if (!running) {
            return
        }

        // Resetting the index makes a later start begin at the first item.
        if (barrages.isEmpty()) {
            // stop render
            running = false
            currentIndex = 0
            return
        }

        // With 3 items, the index reaches 3 after items 0, 1 and 2 have been shown; with loop it
        // wraps to 0, otherwise the chain stops and the next start begins at 0.
        if (currentIndex >= barrages.size) {
            currentIndex = 0
            if (!loop) {
                running = false
                return
            }
        }

        onBindView?.onBind(barrages, currentIndex)
        currentIndex += 1

        animateIn()
    }

    private val fadeRunnable = Runnable {
        startFadeOut()
    }

    private fun animateIn() {
        targetView.visibility = View.VISIBLE
        targetView.alpha = 1f

        val transAnim = ObjectAnimator.ofFloat(targetView, "translationX", slideDistance * 0.35f, 0f)
        transAnim.duration = 275
        transAnim.interpolator = OvershootInterpolator()

        val fadeInAnim = ObjectAnimator.ofFloat(targetView, "alpha", 0f, 1f)
        fadeInAnim.duration = 75

        AnimatorSet().apply {
            playTogether(transAnim, fadeInAnim)
            start()
        }

        // With at most one item and dismissOnSingle set, no fade is scheduled, so the item stays
        // visible and the chain ends.
        if (barrages.size <= 1 && dismissOnSingle) {
            running = false
        } else {
            reschedule(fadeRunnable, 2000)
        }
    }

    private fun startLoop() {
        if (running) {
            return
        }
        running = true
        reschedule(tickRunnable, frameDelay)
    }

    /**
     * Only tickRunnable is cancelled, so a pending fadeRunnable still fades the view, and the tick
     * it posts exits because running is false.
     */
    fun clear() {
        targetView.visibility = View.GONE
        running = false
        barrages.clear()
        handler?.removeCallbacks(tickRunnable)
    }

    /**
     * With the handler dropped, any later start sets running but posts nothing.
     */
    fun release() {
        running = false
        handler?.removeCallbacksAndMessages(null)
        handler = null
    }

    /**
     * 启动弹幕动画
     */
    fun start() {
        startLoop()
    }

    /**
     * onBind gets the whole list and the index to render, and runs before the entry animation
     * starts.
     */
    interface OnBindView<T> {
        fun onBind(barrageList: MutableList<out T>, index: Int)
    }
}
