/*
 * Decides on each touch dispatch whether the parent may intercept. If this list can scroll
 * horizontally, the slope of the latest move is measured: below 1 asks the parent not to
 * intercept, anything else allows it. If it cannot scroll horizontally, the parent is always
 * allowed.
 */
package com.xx.reader.main.bookstore.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.qq.reader.statistics.hook.view.HookRecyclerView
import kotlin.math.abs

/**
 * 自定义recyclerview 可解决item是横向 recyclerview 冲突问题
 * */
class NoScrollConflictRecyclerView : HookRecyclerView {
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    private var lastX: Float = 0.0f
    private var lastY: Float = 0.0f

    /**
     * ACTION_DOWN records the start point and must come before moves for the slope to mean
     * anything. Moving from (100,100) to (130,110) gives 10/30 ≈ 0.33. Equal x gives 1, as do null
     * and other actions.
     */
    private fun calcSlopeRatio(e:MotionEvent?):Float{
        if(e == null)return 1f
        return when (e.action){
            MotionEvent.ACTION_DOWN -> {
                lastX = e.x
                lastY = e.y
                1f
            }
            MotionEvent.ACTION_MOVE -> {
                val k = if (e.x == lastX) 1f else abs(e.y - lastY) / abs(e.x - lastX)
                lastX = e.x
                lastY = e.y
                return k
            }
            else -> {
                1f
            }
        }
    }
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        val xH = canScrollHorizontally(1) || canScrollHorizontally(-1)
        val xV = canScrollVertically(1) || canScrollVertically(-1)
        // Interception is re-decided per event, so a steep move mid-gesture hands the gesture back
        // to the parent.
        if (xH){
            if (calcSlopeRatio(ev) < 1f){
                parent?.requestDisallowInterceptTouchEvent(true)
            }else {
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }else{
            parent?.requestDisallowInterceptTouchEvent(false)
        }
        return super.dispatchTouchEvent(ev)
    }
}
