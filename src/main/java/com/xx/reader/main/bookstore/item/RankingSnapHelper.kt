/*
 * Snaps a horizontally scrolling RecyclerView so that the child whose decorated start lies closest
 * to the padded start edge lands on that edge. findSnapView picks that child, and
 * calculateDistanceToFinalSnap returns how far to scroll to it. Layout managers that do not scroll
 * horizontally defer to LinearSnapHelper for the choice of view. One OrientationHelper is cached
 * and rebuilt when the layout manager changes.
 */
package com.xx.reader.main.bookstore.item

import android.view.View
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.RecyclerView

/**
 * 排行榜横向网格：滑动停止时把最靠近起始边的一列吸附到起始边
 */
class RankingSnapHelper : LinearSnapHelper() {
    private var horizontalHelper: OrientationHelper? = null

    override fun calculateDistanceToFinalSnap(layoutManager: RecyclerView.LayoutManager, targetView: View): IntArray {
        val out = IntArray(2)
        if (layoutManager.canScrollHorizontally()) {
            val helper = getHelper(layoutManager)
            // Positive when the view starts past the edge: a start of 130 with a padding of 16
            // gives 114px of forward scroll. A view partly scrolled off the edge gives a negative
            // value.
            out[0] = helper.getDecoratedStart(targetView) - helper.startAfterPadding
        }
        return out
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager): View? {
        if (!layoutManager.canScrollHorizontally()) {
            return super.findSnapView(layoutManager)
        }
        val helper = getHelper(layoutManager)
        val start = helper.startAfterPadding
        var closest: View? = null
        var minDistance = Int.MAX_VALUE
        // Only the currently attached children are compared; with none, null is returned and no
        // snap happens.
        for (i in 0 until layoutManager.childCount) {
            val child = layoutManager.getChildAt(i) ?: continue
            val distance = Math.abs(helper.getDecoratedStart(child) - start)
            // The strict less-than keeps the earlier child when two are equally close.
            if (distance < minDistance) {
                minDistance = distance
                closest = child
            }
        }
        return closest
    }

    private fun getHelper(layoutManager: RecyclerView.LayoutManager): OrientationHelper {
        val helper = horizontalHelper
        // This is an identity check: a helper built for another layout manager would measure the
        // wrong views.
        if (helper == null || helper.layoutManager !== layoutManager) {
            return OrientationHelper.createHorizontalHelper(layoutManager).also { horizontalHelper = it }
        }
        return helper
    }
}
