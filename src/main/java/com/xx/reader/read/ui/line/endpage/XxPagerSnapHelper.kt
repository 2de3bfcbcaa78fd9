/*
 * Pager snap helper that snaps only vertically, scrolling the target item until its decorated top
 * meets the list's top padding. The vertical OrientationHelper is cached across calls.
 */
package com.xx.reader.read.ui.line.endpage

import android.view.View

import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class XxPagerSnapHelper() : PagerSnapHelper() {

    private var verticalHelper: OrientationHelper? = null

    private fun distanceFromPaddingStart(view: View, helper: OrientationHelper?): Int {
        val position = helper?.run { getDecoratedStart(view) } ?: 0
        val start = helper?.run { startAfterPadding } ?: 0
        // For example, an item top at 150 px with 20 px of top padding gives 130 px to scroll. A
        // null helper makes both values 0.
        return position - start
    }

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {

        // Rebuilt when the RecyclerView gets a different layout manager, so offsets always come
        // from the current one.
        if (verticalHelper == null || verticalHelper!!.layoutManager != layoutManager)
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        return verticalHelper
    }

    // 只在垂直方向上滚动
    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray? {
        val out = IntArray(2)
        out[0] = 0
        out[1] = if (layoutManager.canScrollVertically()) distanceFromPaddingStart(targetView, getVerticalHelper(layoutManager)) else 0
        return out
    }
}
