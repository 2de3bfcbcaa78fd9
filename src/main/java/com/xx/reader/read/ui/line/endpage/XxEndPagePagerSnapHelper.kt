/*
 * Wraps PagerSnapHelper so snapping can be switched on and off at runtime, starting switched off.
 * While off, findSnapView returns null, calculateDistanceToFinalSnap returns zero offsets and
 * findTargetSnapPosition returns NO_POSITION, so the helper does not move the list. While on,
 * fling targeting and settle distance come from PagerSnapHelper. The snap view is chosen by a
 * local search for the child nearest the padded centre, done only for vertically scrolling layout
 * managers with a cached vertical OrientationHelper.
 */
package com.xx.reader.read.ui.line.endpage

import android.view.View
import androidx.recyclerview.widget.OrientationHelper
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.qq.reader.component.logger.Logger

class XxEndPagePagerSnapHelper  : PagerSnapHelper() {
    private val tag = XxEndPagePagerSnapHelper::class.java.simpleName

    /**
     * Read on every snap query, so a change made through setSnapEnabled applies from the next
     * scroll or fling.
     */
    private var snapEnabled = false
    private var verticalHelper: OrientationHelper? = null

    private fun findCenterView(manager: RecyclerView.LayoutManager, helper: OrientationHelper): View? {
        if (manager.childCount == 0) {
            return null
        }
        var closestChild: View? = null
        // The reference point is the middle of the padded area. With
        // startAfterPadding 0 and totalSpace 1000 it is 500, so among child centers 400 and 900
        // the child at 400 wins.
        val child = helper.totalSpace / 2 + helper.startAfterPadding
        // The strict < keeps the earlier child on a tie. With a reference of 500, children centred
        // at 400 and 600 both lie 100 away, so the one at the lower index is chosen.
        var absClosest = Int.MAX_VALUE
        for (index in 0 until manager.childCount) {
            val child1 = manager.getChildAt(index)
            val childCenter = helper.getDecoratedStart(child1!!) + helper.getDecoratedMeasurement(
                child1!!
            ) / 2
            val absDistance = Math.abs(childCenter - child)
            if (absDistance < absClosest) {
                absClosest = absDistance
                closestChild = child1
            }
        }
        return closestChild
    }

    private fun getVerticalHelper(mgr: RecyclerView.LayoutManager): OrientationHelper? {
        // The helper is rebuilt whenever a different layout manager is passed, so measurements
        // always use the current manager.
        if (verticalHelper == null || verticalHelper!!.layoutManager != mgr) {
            verticalHelper = OrientationHelper.createVerticalHelper(mgr)
        }
        return verticalHelper
    }


    /**
     * 是否允许snap
     * @param snapEnabled 是否允许
     */
    fun setSnapEnabled(snapEnabled: Boolean) {
        this.snapEnabled = snapEnabled
    }

    override fun calculateDistanceToFinalSnap(
        layoutManager: RecyclerView.LayoutManager,
        targetView: View
    ): IntArray? {
        val out = intArrayOf(0, 0)
        Logger.i(tag, "calculateDistanceToFinalSnap targetView:${targetView}")
        if (snapEnabled) {
            return super.calculateDistanceToFinalSnap(layoutManager, targetView)
        } else {
            // Zero offsets on both axes mean no settle scroll after the list stops.
            return out
        }
    }

    override fun findSnapView(layoutManager: RecyclerView.LayoutManager?): View? {
        return if (snapEnabled) {
            // Horizontal layouts get no snap view even while snapping is on.
            if (layoutManager!!.canScrollVertically()) {
                findCenterView(layoutManager, getVerticalHelper(layoutManager)!!)
            } else null
        } else {
            null
        }
    }

    override fun findTargetSnapPosition(
        layoutManager: RecyclerView.LayoutManager?,
        velocityX: Int,
        velocityY: Int
    ): Int {
        return if (snapEnabled) {
            super.findTargetSnapPosition(layoutManager, velocityX, velocityY)
        } else RecyclerView.NO_POSITION
    }

}
