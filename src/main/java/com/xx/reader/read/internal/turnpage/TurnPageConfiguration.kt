/*
 * Customizes the framework's default page flip: animation curve, durations and the decision on
 * release whether a drag turns the page. Each progress sample passes through
 * handleHorizontalScrolling, which sets the inherited beginningDirection from the first horizontal
 * move and marks a rollback once the finger reverses by at least the touch slop. shouldStartTurn
 * reads that mark on release, and onTurnFinished and onTurnCancel clear it along with lastPoint
 * and rollbackPoint.
 */
package com.xx.reader.read.internal.turnpage

import android.content.Context
import android.graphics.PointF
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.reader.framework.view.pageflip.DefaultTurnPageConfiguration

/**
 * @description 自定义翻页样式实现类
 */
class TurnPageConfiguration(private val context: Context) : DefaultTurnPageConfiguration() {

    /**
     * Platform touch slop in pixels; the one threshold used both for a drag to count and for a
     * reversal to count as rollback.
     */
    private val viewSlop: Int = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Previous move sample; null after a finish or cancel, so the next sample is only recorded,
     * not compared.
     */
    private var lastPoint: PointF? = null

    /**
     * Where the reversal began; kept until finish or cancel so the reversal distance grows from
     * one fixed point.
     */
    private var rollbackPoint: PointF? = null
    var listener:ITurnPageEventListener?=null

    /**
     * 回滚标志
     */
    private var hasRollbackAction: Boolean = false

    /**
     * Flip mode 1 uses a decelerating curve with factor 0.8; every other mode keeps the parent's
     * interpolator.
     */
    override fun getInterpolator(flipMode: Int): Interpolator {
        return if (flipMode == 1) {
            return DecelerateInterpolator(0.8F)
        } else {
            super.getInterpolator(flipMode)
        }
    }

    override fun shouldStartTurn(
        flipMode: Int,
        downPoint: PointF,
        upPoint: PointF,
        viewWidth: Int,
        viewHeight: Int
    ): Boolean {
        var isDistanceOk: Boolean
        val upActionInRight: Boolean
        // Every listed mode and the fallback measure the same thing: horizontal distance between
        // down and up against the slop, and whether up lies in the right half (x ≥ viewWidth / 2,
        // integer-halved).
        when (flipMode) {
            0 -> {
                val scrollDistance = downPoint.x - upPoint.x
                Logger.debug("TurnPageConfiguration", "scrollDistance:$scrollDistance,mViewSlop:$viewSlop")
                isDistanceOk = Math.abs(scrollDistance) >= viewSlop
                upActionInRight = upPoint.x >= viewWidth / 2
            }
            1 -> {
                val scrollDistance = downPoint.x - upPoint.x
                Logger.debug("TurnPageConfiguration", "scrollDistance:$scrollDistance,mViewSlop:$viewSlop")
                isDistanceOk = Math.abs(scrollDistance) >= viewSlop
                upActionInRight = upPoint.x >= viewWidth / 2
            }
            2 -> {
                val scrollDistance = downPoint.x - upPoint.x
                Logger.debug("TurnPageConfiguration", "scrollDistance:$scrollDistance,mViewSlop:$viewSlop")
                isDistanceOk = Math.abs(scrollDistance) >= viewSlop
                upActionInRight = upPoint.x >= viewWidth / 2
            }
            3 -> {
                val scrollDistance = downPoint.x - upPoint.x
                Logger.debug("TurnPageConfiguration", "scrollDistance:$scrollDistance,mViewSlop:$viewSlop")
                isDistanceOk = Math.abs(scrollDistance) >= viewSlop
                upActionInRight = upPoint.x >= viewWidth / 2
            }
            else -> {
                val distance = Math.abs(downPoint.x - upPoint.x)
                isDistanceOk = distance >= viewSlop
                upActionInRight = upPoint.x >= viewWidth / 2
            }
        }

        Logger.debug(
            "TurnPageConfiguration", "isDistanceOk：$isDistanceOk,hasRollbackAction:$hasRollbackAction,beginningDirection:$beginningDirection" +
                ",upActionInRight:$upActionInRight"
        )
        // A rollback overrides the distance test: a drag that began rightward (2) turns only if
        // released in the right half, one that began leftward (1) only if released in the left
        // half, and any other direction value always turns. E.g. width 1080, began rightward,
        // released at x 400: upActionInRight is false, so no turn.
        return if (hasRollbackAction) {
            when (beginningDirection) {
                2 -> {
                    upActionInRight
                }
                1 -> {
                    !(upActionInRight)
                }
                else -> {
                    true
                }
            }
        } else {
            isDistanceOk
        }
    }

    override fun onTurnProgress(
        flipMode: Int,
        downPoint: PointF,
        currentPoint: PointF,
        progressX: Float,
        progressY: Float,
        viewWidth: Int,
        viewHeight: Int
    ) {
        super.onTurnProgress(flipMode, downPoint, currentPoint, progressX, progressY, viewWidth, viewHeight)
        // Parent handling runs first, then the sample feeds direction and rollback tracking.
        handleHorizontalScrolling(downPoint, currentPoint)
    }

    override fun onTurnFinished() {
        super.onTurnFinished()
        // Clears the per-gesture tracking before telling the listener the flip ended.
        hasRollbackAction = false
        lastPoint = null
        rollbackPoint = null
        listener?.onFlipEnd()
    }

    override fun resetTurn() {
        super.resetTurn()
        listener?.onFlipStart()
    }

    override fun onTurnStart(flipMode: Int, downPoint: PointF?, currentPoint: PointF?) {
        super.onTurnStart(flipMode, downPoint, currentPoint)
        listener?.onFlipCancel()
    }

    /**
     * Compares each sample with the previous one along x only; y is ignored.
     */
    private fun handleHorizontalScrolling(downPoint: PointF, currentPoint: PointF) {
        Logger.debug(
            "TurnPageConfiguration",
            "handleHorizontalScrolling,beginningDirection:$beginningDirection,currentPoint.x:${currentPoint.x},downPoint.x:${downPoint.x}"
        )
        lastPoint?.run {
            when (beginningDirection) {
                // Direction not yet known: the first sample that moves in x fixes it, 2 for
                // rightward and 1 for leftward; an unchanged x leaves it at 0.
                0 -> {
                    //此时没有记录手势Down事件在屏幕的中心线的左边或者右边
                    hasRollbackAction = false
                    if (currentPoint.x > this.x) {
                        //往屏幕右滑动
                        beginningDirection = 2
                    } else if (currentPoint.x < this.x) {
                        //往屏幕左滑动
                        beginningDirection = 1
                    }
                }

                2 -> {
                    if (currentPoint.x > this.x) {
                        //继续往屏幕右滑动
                    } else if (currentPoint.x < this.x) {
                        //往屏幕左滑动,此时认为之前已经进入回滚动作流程
                        if (rollbackPoint == null) {
                            // The first reversed sample becomes the anchor; later reversed samples
                            // measure from it.
                            rollbackPoint = currentPoint; Logger.debug(
                                "TurnPageConfiguration",
                                "handleHorizontalScrolling,beginningDirection:$beginningDirection,rollbackPointF.x:${rollbackPoint!!.x}"
                            )
                        }
                        // E.g. slop 16, anchor x 300, current x 282: distance 18 sets the flag,
                        // which stays set through later samples while the direction stays 1 or 2.
                        val rollbackDistance = Math.abs(currentPoint.x - rollbackPoint!!.x)
                        if (rollbackDistance >= viewSlop) {
                            hasRollbackAction = true
                        }
                        Logger.debug(
                            "TurnPageConfiguration",
                            "handleHorizontalScrolling,rollbackDistance:$rollbackDistance,hasRollbackAction:$hasRollbackAction"
                        )
                    }
                }

                1 -> {
                    if (currentPoint.x > this.x) {
                        //往屏幕右滑动,此时认为之前已经进入回滚动作流程
                        if (rollbackPoint == null) {
                            // Mirror of the rightward case: a rightward sample after a leftward
                            // start is the reversal.
                            rollbackPoint = currentPoint; Logger.debug(
                                "TurnPageConfiguration",
                                "handleHorizontalScrolling,beginningDirection:$beginningDirection,rollbackPointF.x:${rollbackPoint!!.x}"
                            )
                        }
                        val rollbackDistance = Math.abs(currentPoint.x - rollbackPoint!!.x)
                        if (rollbackDistance >= viewSlop) {
                            hasRollbackAction = true
                        }
                        Logger.debug(
                            "TurnPageConfiguration",
                            "handleHorizontalScrolling,rollbackDistance:$rollbackDistance,hasRollbackAction:$hasRollbackAction"
                        )
                    } else if (currentPoint.x < this.x) {
                        //继续往屏幕左滑动
                    }
                }
            }
        }
        // Stored on every call, including the first, so the next sample has something to compare
        // against.
        lastPoint = currentPoint
    }

    override fun onTurnCancel(flipMode: Int) {
        super.onTurnCancel(flipMode)
        // Same reset as after a finish, without a listener callback.
        hasRollbackAction = false
        lastPoint = null
        rollbackPoint = null
    }

    override fun getDuration(type: Int): Int {
        // Type 1 gets 500, every other type 300.
        return when (type) {
            1 -> {
                500
            }
            else -> {
                300
            }
        }
    }

    companion object
}
