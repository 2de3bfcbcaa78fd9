/*
 * Makes pager snapping line up the target view's top with the RecyclerView's top padding edge. The
 * horizontal distance is always 0. For a vertically scrolling layout manager, the vertical
 * distance is the view's decorated start minus the start after padding.
 */
package com.ixlefen.baseutil

import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

class XxPagerSnapHelper : PagerSnapHelper(){

    private val tag = "XxPagerSnapHelper"

    private fun distanceToStart(targetView: View, helper: OrientationHelper?): Int {
        // With no helper, both ends count as 0, which gives a distance of 0.
        val childStart = helper?.getDecoratedStart(targetView) ?: 0
        val containerStart = helper?.startAfterPadding ?: 0
        return childStart - containerStart
    }

    private var verticalHelper: OrientationHelper? = null

    private fun getVerticalHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper? {
        // The cached helper is rebuilt whenever a different layout manager is passed in.
        if (verticalHelper == null || verticalHelper?.layoutManager != layoutManager) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager)
        }
        return verticalHelper
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray? {
        return intArrayOf(
            layoutManager.let { manager ->
                0
            },
            layoutManager.let { manager ->
                if (manager.canScrollVertically()) {
                    distanceToStart(targetView, getVerticalHelper(manager))
                } else 0
            }
        )
    }
}
