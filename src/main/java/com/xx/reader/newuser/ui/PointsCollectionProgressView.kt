/*
 * Draws a bar-shaped segment for a points-collection row, half the view's height and centred
 * vertically. onDraw picks one of two renderers by isDrawableSecond: drawSecondaryProgress paints
 * every shape with mSecondPaint, while drawPrimaryProgress paints its visible shapes mainly with
 * mBgPaint. The boolean setters choose whether each end is a round cap or a square edge. Each
 * renderer ends with a small dot at the horizontal centre. Flags and colours are plain fields read
 * only at draw time, so they take effect on the next draw after they are set.
 */
package com.xx.reader.newuser.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookView
import com.xx.reader.R
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt

class PointsCollectionProgressView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HookView(context, attrs, defStyle) {
    private var padding: Int = 0
    /**
     * The shape flags are read only in onDraw and its helpers; their setters just store the value
     * and do not request a redraw.
     */
    private var isDrawableRightCircle = false
    private var isDrawableLeftCircle = false
    private var isDrawableSecond = false
    private var isDrawableLeftRightCircle = false


    /**
     * Default colours are read from resources while the view is built, before the init block below
     * runs initPaints; declaring them after init would give the paints a colour of 0.
     */
    private var progressBgColor =YWResUtil.getColor(context,R.color.neutral_surface_medium)
    private var progressSecondBgColor=YWResUtil.getColor(context,R.color.upsell_surface_emphasis)

    /**
     * lateinit because initPaints creates them in init; the colour setters write to them, so those
     * setters depend on init having run.
     */
    private lateinit var mSecondPaint: Paint
    private lateinit var mBgPaint: Paint

    init {

        initPaints()
    }




    /**
     * Geometry example: height 40 and width 200 give barHeight 20, top 10, bottom 30, cap radius
     * 10, and a right cap centred at x 190.
     */
    private fun drawPrimaryProgress(canvas: Canvas) {
        // the bar is half as high as the view and vertically centered
        val barHeight = height / 2
        val top = ((height - barHeight) / 2).toFloat()
        val bottom = top + barHeight
        val viewWidth = width

        // The both-ends-rounded case returns early, so the left and right checks below are skipped
        // even if their flags are also set.
        if(isDrawableLeftRightCircle){
            val radius = barHeight / 2f
            canvas.drawCircle(radius, height / 2f, radius, mBgPaint)
            val right = viewWidth - radius
            canvas.drawRect(
                RectF(radius, top, right, bottom),
                mSecondPaint
            )
            canvas.drawCircle(right, height / 2f, radius, mBgPaint)
            canvas.drawRect(
                RectF(radius, top, right, bottom),
                mBgPaint
            )
            canvas.drawCircle(
                viewWidth / 2f, height / 2f, (2.toDimensionInt()).toFloat(),mBgPaint
            )
            return
        }
        // Left edge is either a round cap centred at x = radius or a square block from 0 to
        // barHeight, which the body drawn next overlaps.
        if(isDrawableLeftCircle){
            val radius = barHeight / 2f
            canvas.drawCircle(radius, height / 2f, radius, mBgPaint)
        }else{
            canvas.drawRect(
                RectF(0f, top, barHeight.toFloat(), bottom),
                mBgPaint
            )
        }
        // With a round right cap the body stops at width - radius, the cap's centre, and the cap
        // covers the rest; otherwise the body runs from radius to the full width.
        if(isDrawableRightCircle){
            val radius = barHeight / 2f
            val right = viewWidth - radius
            canvas.drawRect(
                RectF(radius, top, right, bottom),
                mSecondPaint
            )
            canvas.drawCircle(right, height / 2f, radius, mBgPaint)
            canvas.drawRect(
                RectF(radius, top, right, bottom),
                mBgPaint
            )
        }else{
            canvas.drawRect(
                RectF(barHeight / 2f, top, viewWidth.toFloat(), bottom),
                mBgPaint
            )
        }

        // The centre dot is drawn last so it sits on top of the bar; its radius is
        // 2.toDimensionInt().
        canvas.drawCircle(
            viewWidth / 2f, height / 2f, (2.toDimensionInt()).toFloat(),mBgPaint
        )


    }



    /**
     * Same geometry as drawPrimaryProgress, but all shapes use mSecondPaint, and
     * isDrawableLeftRightCircle is ignored: each end follows only its own left or right flag.
     */
    private fun drawSecondaryProgress(canvas: Canvas) {

        val barHeight = height / 2
        val viewWidth = width
        val top = ((height - barHeight) / 2).toFloat()
        val bottom = top + barHeight

        if(isDrawableLeftCircle){
            val radius = barHeight / 2f
            canvas.drawCircle(radius, height / 2f, radius, mSecondPaint)
        }else{
            canvas.drawRect(
                RectF(0f, top, barHeight.toFloat(), bottom),
                mSecondPaint
            )
        }
        if(isDrawableRightCircle){
            val radius = barHeight / 2f
            val right = viewWidth - radius
            canvas.drawCircle(right, height / 2f, radius, mSecondPaint)
            canvas.drawRect(
                RectF(radius, top, right, bottom),
                mSecondPaint
            )
        }else{
            canvas.drawRect(
                RectF(barHeight / 2f, top, viewWidth.toFloat(), bottom),
                mSecondPaint
            )
        }
        canvas.drawCircle(
            viewWidth / 2f, height / 2f, (2.toDimensionInt()).toFloat(),mSecondPaint
        )
    }





    /**
     * Colours are copied into the paints during init and again by the colour setters.
     */
    private fun initPaints() {

        mSecondPaint = Paint()
        mSecondPaint.color = progressBgColor
        mSecondPaint.style = Paint.Style.FILL
        mSecondPaint.isAntiAlias = true

        mBgPaint = Paint()
        mBgPaint.color = progressSecondBgColor
        mBgPaint.style = Paint.Style.FILL
        mBgPaint.isAntiAlias = true

    }

    /**
     * isDrawableSecond takes precedence, so when it is true the both-ends flag has no effect.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        Logger.d(TAG, "onDraw isDrawableSecond= $isDrawableSecond  isDrawableLeftCircle=$isDrawableLeftCircle isDrawableRightCircle=$isDrawableRightCircle isDrawableLeftRightCircle=$isDrawableLeftRightCircle ")
        if (isDrawableSecond) {
            drawSecondaryProgress(canvas)

        } else {
            drawPrimaryProgress(canvas)
        }


    }

    fun setDrawableLeftCircle(isDrawableLeftCircle: Boolean) {
        this.isDrawableLeftCircle = isDrawableLeftCircle
    }

    fun setDrawableLeftRightCircle(isDrawableLeftRightCircle: Boolean) {
        this.isDrawableLeftRightCircle = isDrawableLeftRightCircle
    }

    fun setDrawableRightCircle(isDrawableRightCircle: Boolean) {
        this.isDrawableRightCircle = isDrawableRightCircle
    }

    fun setDrawableSecond(isDrawableSecond: Boolean) {
        this.isDrawableSecond = isDrawableSecond
    }

    fun setPadding(padding: Int) {
        this.padding = padding
    }

    /**
     * Updates the stored colour and mSecondPaint together, so the next draw uses it without
     * re-running initPaints.
     */
    fun setProgressBgColor(progressBgColor: Int) {
        this.progressBgColor = progressBgColor
        mSecondPaint.color = progressBgColor
    }

    /**
     * Feeds mBgPaint, which draws the visible bar in drawPrimaryProgress.
     */
    fun setProgressSecondBgColor(progressSecondBgColor: Int) {
        this.progressSecondBgColor = progressSecondBgColor
        mBgPaint.color = progressSecondBgColor
    }

    companion object {
        private const val TAG = "PointsCollectionProgressView"

    }
}
