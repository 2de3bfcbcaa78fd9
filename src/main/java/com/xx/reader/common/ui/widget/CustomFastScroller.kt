package com.xx.reader.common.ui.widget

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.max
import kotlin.math.min

/**
 * A fast-scroll thumb for a vertical RecyclerView, built with the same arguments as the
 * RecyclerView's own fast scroller: the thumb and track are drawn over the list's right edge, and
 * dragging the thumb scrolls the list in proportion. The list must scroll by more than its own
 * height and be at least scrollbarMinimumRange tall for the thumb to show. The horizontal
 * drawables are taken for the same argument order; the lists here scroll vertically only.
 */
class CustomFastScroller(
    private val recyclerView: RecyclerView?,
    private val thumbDrawable: StateListDrawable,
    private val trackDrawable: Drawable,
    horizontalThumbDrawable: StateListDrawable,
    horizontalTrackDrawable: Drawable,
    defaultWidth: Int,
    private val scrollbarMinimumRange: Int,
    private val margin: Int
) : RecyclerView.ItemDecoration(), RecyclerView.OnItemTouchListener {

    private val thumbWidth = max(defaultWidth, thumbDrawable.intrinsicWidth)
    private val trackWidth = max(defaultWidth, trackDrawable.intrinsicWidth)

    private var thumbTop = 0
    private var thumbHeight = 0
    private var visible = false
    private var dragging = false
    private var lastY = 0f

    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            updateThumb(recyclerView)
        }
    }

    init {
        recyclerView?.let {
            it.addItemDecoration(this)
            it.addOnItemTouchListener(this)
            it.addOnScrollListener(scrollListener)
        }
    }

    private fun updateThumb(parent: RecyclerView) {
        val range = parent.computeVerticalScrollRange()
        val extent = parent.height
        visible = range - extent > 0 && extent >= scrollbarMinimumRange
        if (!visible) {
            return
        }
        val offset = parent.computeVerticalScrollOffset()
        thumbHeight = max(thumbWidth, min(extent, extent * extent / range))
        thumbTop = ((extent - thumbHeight).toFloat() * offset / (range - extent)).toInt()
        parent.invalidate()
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        updateThumb(parent)
        if (!visible) {
            return
        }
        val right = parent.width - margin
        trackDrawable.setBounds(right - trackWidth, 0, right, parent.height)
        trackDrawable.draw(c)
        thumbDrawable.state = if (dragging) intArrayOf(android.R.attr.state_pressed) else intArrayOf()
        thumbDrawable.setBounds(right - thumbWidth, thumbTop, right, thumbTop + thumbHeight)
        thumbDrawable.draw(c)
    }

    private fun isOnThumb(parent: RecyclerView, x: Float, y: Float): Boolean {
        return visible && x >= parent.width - margin - thumbWidth * 2 && y >= thumbTop && y <= thumbTop + thumbHeight
    }

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        if (e.actionMasked == MotionEvent.ACTION_DOWN && isOnThumb(rv, e.x, e.y)) {
            dragging = true
            lastY = e.y
            rv.invalidate()
        }
        return dragging
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        when (e.actionMasked) {
            MotionEvent.ACTION_MOVE -> if (dragging) {
                val extent = rv.height
                val range = rv.computeVerticalScrollRange()
                val track = extent - thumbHeight
                if (track > 0) {
                    // A thumb move of dy pixels scrolls the content by the same share of its
                    // scrollable length.
                    val dy = e.y - lastY
                    rv.scrollBy(0, (dy * (range - extent) / track).toInt())
                }
                lastY = e.y
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                rv.invalidate()
            }
        }
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }
}
