/*
 * A grid layout manager that keeps GridLayoutManager's span layout but reports both axes as
 * unscrollable, so RecyclerView does not scroll its content on drag or fling.
 */
package com.xx.reader.widget

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

class NoScrollGridLayout(context: Context?, spanCount: Int, orientation: Int, reverseLayout: Boolean) : GridLayoutManager(context, spanCount, orientation, reverseLayout) {
    override fun canScrollVertically(): Boolean {
        return false // 禁止垂直滚动
    }

    override fun canScrollHorizontally(): Boolean {
        return false // 禁止水平滚动
    }
}
