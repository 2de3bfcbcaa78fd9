/*
 * A RecyclerView that scrolls a given position toward the top of the list, in one or two passes.
 * scrollToTarget handles a target above or inside the visible range at once. For a target below
 * that range, it starts a rough smooth scroll and sets scrollPending. The scroll listener then
 * calls scrollToTarget again once scrolling goes idle, when the item should be on screen. An
 * ACTION_DOWN clears the pending flag, so a user touch cancels this second pass.
 * dispatchTouchEvent also reports each press to onUserActionDownListener.
 */
package com.xx.reader.widget

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent

import androidx.recyclerview.widget.RecyclerView

import com.qq.reader.statistics.hook.view.HookRecyclerView

class ScrollToPositionRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HookRecyclerView(context, attrs, defStyleAttr) {

    companion object

    // 目标位置
    private var targetPosition = -1
    /**
     * This is set only for a target below the visible range. It is cleared when the idle callback
     * fires or when the user presses down.
     */
    private var scrollPending = false

    // 外部监听用户按下事件
    var onUserActionDownListener: (() -> Unit)? = null

    init {
        // 监听滚动事件，处理滚动完成后的位置调整
        addOnScrollListener(object : OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // 如果正在等待滚动完成
                if (scrollPending && newState == SCROLL_STATE_IDLE) {
                    scrollPending = false
                    scrollToTarget(targetPosition)
                }
            }
        })

        // 监听触摸事件，用户按下时取消待处理的滚动
        setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    this.scrollPending = false
                }
            }
            return@setOnTouchListener false
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // 监听用户按下事件
        if (ev.action == MotionEvent.ACTION_DOWN) {
            Log.e("ScrollToTopRecyclerView", ": onInterceptTouchEvent ACTION_DOWN")
            onUserActionDownListener?.invoke()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 滚动到指定位置并精确调整
     */
    fun scrollToTarget(position: Int) {
        if (position < 0) return

        // 获取第一个可见的和最后一个可见的布局位置
        val firstVisibleChildView = getChildAt(0)
        val firstVisibleItemPosition = getChildLayoutPosition(firstVisibleChildView)
        val lastVisibleChildView = getChildAt(childCount - 1)
        val lastVisibleItemPosition = getChildLayoutPosition(lastVisibleChildView)

        // 如果目标位置在上方不可见区域
        if (position < firstVisibleItemPosition) {
            // 平滑滚动到目标位置
            smoothScrollToPosition(position)
        }
        // 如果目标在可见范围内
        else if (position <= lastVisibleItemPosition) {
            // 计算目标项相对于容器顶部的偏移并滚动
            val childIndex = position - firstVisibleItemPosition
            if (childIndex >= 0 && childIndex < childCount) {
                // For example, if the first visible position is 10 and the target is 12,
                // childIndex is 2. If that child's top is 300px, the list scrolls down 300px,
                // which brings the item to the container top.
                val offset = getChildAt(childIndex).top
                smoothScrollBy(0, offset)
            }
        } else {
            // 如果目标在下方不可见区域，先大致滚动，等待滚动完成后调整
            smoothScrollToPosition(position)
            // 标记为待处理
            targetPosition = position
            scrollPending = true
        }
    }
}
