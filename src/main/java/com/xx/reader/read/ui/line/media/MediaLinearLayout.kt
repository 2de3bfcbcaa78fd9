/*
 * A LinearLayout that, unless the effective flip mode is 6, watches each touch gesture and hands
 * it over to the page-flip view once the finger drifts more than 2dp from where it went down. Down
 * records the start point. Move compares the drift with clickDistance, sets the flip intercept
 * flag and stops dispatching to children. Up or cancel clears the flag. Move relies on downX and
 * downY having been set by an earlier down, so events must arrive in gesture order; in mode 6
 * every event goes straight to the normal dispatch.
 */
package com.xx.reader.read.ui.line.media

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.qq.reader.statistics.hook.view.HookLinearLayout
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.utils.DPUtil
import com.ixlefen.reader.framework.utils.log.Logger
import kotlin.math.abs

class MediaLinearLayout : HookLinearLayout {

    var bookReader: YWBookReader? = null

    /**
     * Drift threshold in pixels, converted from 2dp in each constructor; at a density of 3 it is
     * 6px.
     */
    private var clickDistance: Int = 0

    constructor(context: Context) : super(context) {
        clickDistance = DPUtil.dip2px(context, 2f)
    }


    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        clickDistance = DPUtil.dip2px(context, 2f)
    }


    /**
     * Returns false when there is no reader or no settings, so in that case the drag detection in
     * dispatchTouchEvent stays active.
     */
    private fun isMediaPage(): Boolean {
        val readerSetting = bookReader?.readerSetting ?: return false
        return readerSetting.getEffectiveFlipMode() == 6
    }

    /**
     *设置翻页view的拦截状态
     */
    private fun setFlipViewIntercept(isIntercept: Boolean) {
        bookReader?.viewController?.let {
            it.setFlipIntercept(isIntercept)
        }
    }

    /**
     * Start point of the latest down event, read by every following move to measure drift on each
     * axis separately.
     */
    private var downX: Float? = null

    private var downY: Float? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (!isMediaPage()) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    downX = ev.x
                    downY = ev.y
                }

                MotionEvent.ACTION_MOVE -> {
                    val distanceX = abs(ev.x - downX!!)
                    val distanceY = abs(ev.y - downY!!)
                    Logger.debug(TAG, "ev.x:${ev.x},downX:$downX")
                    Logger.debug(TAG, "ev.y:${ev.y},downY:$downY")
                    Logger.debug(TAG, "distanceX:$distanceX,distanceY:$distanceY,clickDistance:$clickDistance")
                    // The comparison is strict and per axis: with a 6px threshold, a move of
                    // exactly 6px still counts as a tap, while 6.5px on either axis hands the
                    // gesture over.
                    if (distanceX > clickDistance || distanceY > clickDistance) {
                        setFlipViewIntercept(true)
                        Logger.debug(TAG, "dispatchTouchEvent,ev:${ev.action},return false")
                        // Returning false without calling super keeps this move from the children;
                        // the intercept flag stays set until up or cancel.
                        return false
                    }
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    // Cleared at the end of each gesture so the next gesture starts with flipping
                    // not intercepted.
                    setFlipViewIntercept(false)
                }
            }
        }
        val result = super.dispatchTouchEvent(ev)
        Logger.debug(TAG, "dispatchTouchEvent,ev:${ev.action},result:$result")
        return result
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val result = super.onInterceptTouchEvent(ev)
        Logger.debug(TAG, "onInterceptTouchEvent,ev:${ev?.action},result:$result")
        return result
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        val result = super.onTouchEvent(ev)
        Logger.debug(TAG, "onTouchEvent,ev:${ev?.action},result:$result")
        return result
    }


    companion object {
        private const val TAG = "MediaLinearLayout"
    }
}
