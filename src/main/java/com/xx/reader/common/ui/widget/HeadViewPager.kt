/*
 * Auto-advance runs on a main-thread Handler: scrollTask moves to the next page, wrapping to the
 * first, and posts itself again while autoScroll is on. startAutoScroll and stopAutoScroll set the
 * flag and clear any pending post. Touches remove the task and post it again, and detaching from
 * the window removes it.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

/**
 * Banner pager that turns to the next page by itself every [interval] ms while auto scroll is on.
 * A touch pauses the turning until the finger lifts.
 */
open class HeadViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ViewPager(context, attrs) {

    var interval: Long = 3000L

    private var autoScroll = false
    private val handler = Handler(Looper.getMainLooper())
    private val scrollTask = object : Runnable {
        override fun run() {
            val count = adapter?.count ?: 0
            // With zero or one page nothing turns and the task does not post itself again, so the
            // loop ends until it is started again or a touch posts it.
            if (autoScroll && count > 1) {
                // The modulo wraps around; with 4 pages, page 3 moves on to page 0.
                setCurrentItem((currentItem + 1) % count, true)
                handler.postDelayed(this, interval)
            }
        }
    }

    @JvmOverloads
    fun startAutoScroll(delay: Long = interval) {
        autoScroll = true
        // Removing the task first keeps only one post pending, so repeated starts don't make the
        // pages turn faster.
        handler.removeCallbacks(scrollTask)
        handler.postDelayed(scrollTask, delay)
    }

    fun stopAutoScroll() {
        autoScroll = false
        handler.removeCallbacks(scrollTask)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            // Only the pending post is removed and autoScroll stays on, so lifting the finger
            // starts the timer again.
            MotionEvent.ACTION_DOWN -> handler.removeCallbacks(scrollTask)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (autoScroll) {
                handler.postDelayed(scrollTask, interval)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onDetachedFromWindow() {
        handler.removeCallbacks(scrollTask)
        super.onDetachedFromWindow()
    }
}
