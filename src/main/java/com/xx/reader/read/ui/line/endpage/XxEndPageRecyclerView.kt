/*
 * Decides, for each touch event on this vertical list, whether the parent view may intercept it,
 * and hands horizontal drags back to the reader. Every dispatch first sets the parent's disallow
 * flag from priorityFirst and canIgnoreOuter. ACTION_DOWN records the start point, and ACTION_MOVE
 * uses it to detect a pull down at the top or a sideways drag. A sideways drag marks the reader's
 * view controller as moving horizontally and skips the list's own handling, and UP or CANCEL
 * clears that mark and the start point.
 */
package com.xx.reader.read.ui.line.endpage

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookRecyclerView
import com.ixlefen.reader.framework.YWBookReader
import kotlin.math.abs

/**
 * 结束页的列表
 */
class XxEndPageRecyclerView : HookRecyclerView {

    var bookReader: YWBookReader? = null
    private val tag = "XxEndPageRecyclerView"
    /**
     * Minimum movement in pixels before a move counts as a horizontal drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * Position of the last ACTION_DOWN in this view's coordinates, reset to 0 on UP or CANCEL.
     */
    private var downX = 0f
    private var downY = 0f

    /**
     * 外层可以忽略
     */
    private var canIgnoreOuter = false

    /**
     * 优先处理触摸消息
     */
    private var priorityFirst = false

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        init()
    }

    constructor(context: Context, attributeSet: AttributeSet, i: Int) : super(
        context,
        attributeSet,
        i
    ) {
        init()
    }

    private fun init() {
    }

    fun setCanIgnoreOuter(canIgnoreOuter: Boolean) {
        this.canIgnoreOuter = canIgnoreOuter
        Logger.i(tag, "outerCanBeIgnored canIgnoreOuter:$canIgnoreOuter")
    }

    fun setPriorityFirst(priorityFirst: Boolean) {
        this.priorityFirst = priorityFirst
        Logger.i(tag, "priorityProcessingTouchEvent firstly:$priorityFirst")
    }

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Runs before the action switch on every event, so a flag changed mid-gesture applies from
        // the next event. priorityFirst wins over canIgnoreOuter, and the parent may intercept
        // only when both are false.
        if (priorityFirst) {
            parent.requestDisallowInterceptTouchEvent(true)
        } else if (!canIgnoreOuter) {
            parent.requestDisallowInterceptTouchEvent(false)
        } else {
            parent.requestDisallowInterceptTouchEvent(true)
        }
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_MOVE -> {
                //列表已经滚到顶部并向下拖动时 不再拦截事件
                if (!canScrollVertically(-1) && event.y > downY) {
                    // priorityFirst stays false after this gesture, so from then on only
                    // canIgnoreOuter decides whether the parent may intercept.
                    setPriorityFirst(false)
                    parent.requestDisallowInterceptTouchEvent(false)
                }
                val xDistance = abs(event.x - downX)
                // Example: with touchSlop 16, moving 30 px sideways and 10 px down counts as
                // horizontal, but 30 sideways and 40 down does not. Returning false skips super,
                // so the list does not scroll or consume the event.
                if (xDistance > touchSlop &&
                    xDistance > abs(event.y - downY)
                ) {
                    Logger.i(tag, "dispatchTouchEvent action move, xDistance:$xDistance limit:$touchSlop")
                    bookReader?.viewController?.setHorizontalMoving(true)
                    return false
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Runs whether or not the horizontal mark was set during this gesture.
                bookReader?.viewController?.setHorizontalMoving(false)
                downX = 0f
                downY = 0f
            }
        }
        val result = super.dispatchTouchEvent(event)
        Logger.i(tag, "dispatchTouchEvent action:${event?.action} result:$result")
        return result
    }
}
