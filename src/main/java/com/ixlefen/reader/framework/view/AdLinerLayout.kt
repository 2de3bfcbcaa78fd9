/*
 * Holds ad content in a LinearLayout that decides whether the reader's page flipping should take
 * over a touch, based on how far the finger has moved. A touch that moves more than about 2 dp
 * from its down point turns flip intercept on, and the layout stops passing that move to its
 * children. Up and cancel turn intercept off again. The intercept and touch-event overrides only
 * log their results and defer to LinearLayout.
 */
package com.ixlefen.reader.framework.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.LinearLayout

import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.utils.DPUtil
import com.ixlefen.reader.framework.utils.log.Logger

import kotlin.math.abs

/**
 * 广告 LinearLayout
 */
class AdLinerLayout : LinearLayout {

    companion object

    /**
     * Down coordinates of the current gesture; ACTION_DOWN sets them, and the move check measures
     * distance from them.
     */
    private var downX: Float? = null
    private var downY: Float? = null

    /**
     * Movement threshold in pixels: 2 dp converted for the display density. Both constructors set
     * it.
     */
    private var clickDistance = 0

    var bookReader: YWBookReader? = null

    constructor(context: Context) : super(context) {
        clickDistance = DPUtil.dip2px(context, 2.0f)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        clickDistance = DPUtil.dip2px(context, 2.0f)
    }

    /**
     * Does nothing while bookReader or its view controller is null.
     */
    private fun setFlipViewIntercept(intercept: Boolean) {
        bookReader?.viewController?.setFlipIntercept(intercept)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
            }
            MotionEvent.ACTION_MOVE -> {
                val distanceX = abs(ev.x - downX!!)
                val distanceY = abs(ev.y - downY!!)
                Logger.debug("AdLinerLayout", "ev.x:" + ev.x + ",downX:" + downX)
                Logger.debug("AdLinerLayout", "ev.y:" + ev.y + ",downY:" + downY)
                Logger.debug("AdLinerLayout",
                        "distanceX:" + distanceX + ",distanceY:" + distanceY + ",clickDistance:" + clickDistance)

                // Either axis alone can pass the threshold. For example, with a 4 px threshold, a
                // move 5 px sideways and 0 px down hands the gesture to page flipping.
                if (distanceX > clickDistance || distanceY > clickDistance) {
                    setFlipViewIntercept(true)
                    Logger.debug("AdLinerLayout", "dispatchTouchEvent,ev:" + ev.action + ",return false")
                    // Returning without calling super means children do not receive this move
                    // event.
                    return false
                }
            }
            MotionEvent.ACTION_UP -> setFlipViewIntercept(false)
            MotionEvent.ACTION_CANCEL -> setFlipViewIntercept(false)
        }

        val result = super.dispatchTouchEvent(ev)
        Logger.debug("AdLinerLayout", "dispatchTouchEvent,ev:" + ev.action + ",result:" + result)
        return result
    }

    override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
        val result = super.onInterceptTouchEvent(ev)
        Logger.debug("AdLinerLayout", "onInterceptTouchEvent,ev:" + ev?.action + ",result:" + result)
        return result
    }

    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        val result = super.onTouchEvent(ev)
        Logger.debug("AdLinerLayout", "onTouchEvent,ev:" + ev?.action + ",result:" + result)
        return result
    }
}
