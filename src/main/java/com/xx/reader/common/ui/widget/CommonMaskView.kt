/*
 * Fades the child views out along one edge of a FrameLayout. Each draw renders the children into
 * an offscreen layer, then erases a strip along the chosen edge with a transparent-to-white
 * gradient in DST_OUT mode, so children stay fully visible on the inner side and vanish at the
 * edge. The strip and its shader are rebuilt in onSizeChanged from the edge and strip size read in
 * init, and setGradientEnabled turns the effect on or off.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.basic.R
import com.ixlefen.baseutil.toDimensionFloat

class CommonMaskView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : HookFrameLayout(
    context, attrs
) {
    companion object {}

    enum class GradientGravity{
        LEFT,TOP,RIGHT,BOTTOM
    }

    private var paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val gradientColors by lazy {
        intArrayOf(Color.TRANSPARENT, Color.WHITE)
    }

    private var gradient: LinearGradient? = null
    /**
     * Holds an ordinal of GradientGravity. init always replaces the RIGHT set here, falling back
     * to LEFT when the attribute is absent, and any value outside 0..3 is treated as BOTTOM.
     */
    private var gradientGravity = GradientGravity.RIGHT.ordinal
    private var gradientSize: Float = 24.toDimensionFloat()
    private var gradientEnabled = true
    private var gradientRect = RectF()

    init {
        val a = context.obtainStyledAttributes(attrs, R.styleable.CommonMaskView)
        gradientGravity = a.getInt(R.styleable.CommonMaskView_gradient_gravity,GradientGravity.LEFT.ordinal)
        gradientSize = a.getDimension(R.styleable.CommonMaskView_gradient_size, gradientSize)
        a.recycle()
    }

    private fun updateGradient() {
        // For example, with width 300, height 100, size 24 and RIGHT, the strip is RectF(276, 0,
        // 300, 100).
        gradientRect = when (gradientGravity) {
            GradientGravity.LEFT.ordinal -> RectF(0F, 0F, gradientSize, height.toFloat())
            GradientGravity.TOP.ordinal -> RectF(0F, 0F, width.toFloat(), gradientSize)
            GradientGravity.RIGHT.ordinal -> RectF(width - gradientSize, 0F, width.toFloat(), height.toFloat())
            else -> RectF(0F, height - gradientSize, width.toFloat(), height.toFloat())
        }
        // Each shader runs from transparent on the inner side of the strip to white at the view's
        // edge. In DST_OUT, more source alpha erases more of the children, so the erasing is
        // strongest at the edge.
        gradient = when (gradientGravity) {
            GradientGravity.LEFT.ordinal -> LinearGradient(gradientRect.right, 0F, 0F, 0F, gradientColors, null, Shader.TileMode.CLAMP)
            GradientGravity.TOP.ordinal -> LinearGradient(0F, gradientRect.bottom, 0F, 0F, gradientColors, null, Shader.TileMode.CLAMP)
            GradientGravity.RIGHT.ordinal -> LinearGradient(gradientRect.left, 0F, gradientRect.right, 0F, gradientColors, null, Shader.TileMode.CLAMP)
            else -> LinearGradient(0F, gradientRect.top, 0F, gradientRect.bottom, gradientColors, null, Shader.TileMode.CLAMP)
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (!gradientEnabled) {
            super.dispatchDraw(canvas)
            return
        }
        // The offscreen layer keeps DST_OUT from erasing whatever lies behind this view, and
        // restoreToCount composites the masked result back onto the canvas.
        val count = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        gradient?.also { paint.shader = it }
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OUT)
        canvas.drawRect(gradientRect, paint)
        canvas.restoreToCount(count)
    }


    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero size is skipped and leaves the previous strip and shader in place.
        if (w > 0 && h > 0) {
            updateGradient()
        }
    }


    fun setGradientEnabled(enabled: Boolean) {
        this.gradientEnabled = enabled
        invalidate()
    }
}
