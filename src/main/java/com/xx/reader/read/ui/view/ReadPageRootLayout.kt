/*
 * Root layout of the reading page. It tracks whether a finger is down, initialises the TTS service
 * on each press, and publishes its own size to shared constants. Both overrides call super first
 * or last, so normal touch dispatch and layout are unchanged.
 */
package com.xx.reader.read.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.qq.reader.common.config.CommonConstant
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookConstraintLayout
import com.xx.reader.read.ReaderModule

class ReadPageRootLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookConstraintLayout(context, attrs) {

    val TAG = "ReadPageRootLayout"

    /**
     * Set true on ACTION_DOWN and false on ACTION_UP; ACTION_CANCEL is not handled.
     */
    var pointerInScreen = false

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            pointerInScreen = true
            Logger.i(TAG, "dispatchTouchEvent MotionEvent.ACTION_DOWN")
            // Runs on every press, not just the first.
            ReaderModule.ttsService?.init()
        }else if (ev?.action==MotionEvent.ACTION_UP){
            pointerInScreen = false
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 尺寸变化时记录阅读页宽高到 CommonConstant
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Rewritten on every size change, so these globals always hold the latest width and
        // height.
        CommonConstant.pageHeight = h
        CommonConstant.pageWidth = w
        Logger.i(TAG, "onSizeChanged,w:$w,h:$h")
    }
}
