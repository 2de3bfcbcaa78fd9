/*
 * Reports a scroll state built from touch events and scroll changes. A down or move marks the
 * finger as touching, and scrolling while touching means TOUCH_SCROLL. Lifting the finger turns
 * TOUCH_SCROLL into FLING and starts an idle check. idleCheck polls every 100 ms and reports IDLE
 * once scrollY stops changing with no finger down. Listeners hear of a state only when it actually
 * changes, but they get every scroll offset.
 */
package com.xx.reader.ugc.role.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

/**
 * 能回报滚动状态的 NestedScrollView：手指拖动为 TOUCH_SCROLL，松手后惯性滚动为 FLING，
 * 滚动停止（一段时间内滚动位置不再变化且手指已离开）时回到 IDLE。
 */
class NewNestedScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : NestedScrollView(context, attrs, defStyleAttr) {

    enum class ScrollState {
        IDLE, TOUCH_SCROLL, FLING
    }

    interface AddScrollChangeListener {
        fun onScrollStateChanged(scrollState: ScrollState)
        fun onScrollChanged(scrollY: Int, oldScrollY: Int, scrollX: Int, oldScrollX: Int)
    }

    /**
     * Callbacks loop over copies, so a listener may add or remove itself during a callback.
     */
    private val listeners = ArrayList<AddScrollChangeListener>()
    private var scrollState = ScrollState.IDLE
    private var touching = false
    private var lastCheckScrollY = 0

    private val idleCheck = object : Runnable {
        override fun run() {
            if (touching) {
                return
            }
            // For example, the saved value is 300 and the check sees 340, so it saves 340 and
            // checks again. The next check sees 340 and reports IDLE. While touching, it stops
            // without reposting; the next up schedules a new check.
            if (scrollY == lastCheckScrollY) {
                setScrollState(ScrollState.IDLE)
            } else {
                lastCheckScrollY = scrollY
                postDelayed(this, IDLE_CHECK_DELAY)
            }
        }
    }

    fun addScrollChangeListener(listener: AddScrollChangeListener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener)
        }
    }

    fun removeScrollChangeListener(listener: AddScrollChangeListener) {
        listeners.remove(listener)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> touching = true
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touching = false
                if (scrollState == ScrollState.TOUCH_SCROLL) {
                    setScrollState(ScrollState.FLING)
                }
                scheduleIdleCheck()
            }
        }
        return super.onTouchEvent(ev)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (touching) {
            setScrollState(ScrollState.TOUCH_SCROLL)
        } else if (scrollState == ScrollState.IDLE) {
            setScrollState(ScrollState.FLING)
            scheduleIdleCheck()
        }
        for (listener in ArrayList(listeners)) {
            // The arguments are passed y first, then x, unlike the l, t order of the override.
            listener.onScrollChanged(t, oldt, l, oldl)
        }
    }

    override fun onDetachedFromWindow() {
        // Drops a pending check so it does not run after the view leaves the window.
        removeCallbacks(idleCheck)
        super.onDetachedFromWindow()
    }

    private fun scheduleIdleCheck() {
        // Removing first keeps at most one check pending.
        removeCallbacks(idleCheck)
        lastCheckScrollY = scrollY
        postDelayed(idleCheck, IDLE_CHECK_DELAY)
    }

    private fun setScrollState(state: ScrollState) {
        if (scrollState == state) {
            return
        }
        scrollState = state
        for (listener in ArrayList(listeners)) {
            listener.onScrollStateChanged(state)
        }
    }

    companion object {
        private const val IDLE_CHECK_DELAY = 100L
    }
}
