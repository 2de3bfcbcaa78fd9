package com.qq.reader.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * Filled rounded rectangle (one radius, or one per corner) with an optional triangular arrow on
 * one side, as bubble and tip backgrounds use it. The arrow takes arrowHeight px of the bounds
 * on its side. Arrow side: 0 left, 1 right, 2 bottom, 3 top. Arrow position: 0 offset from the
 * start of that side to the arrow's center, 1 centered, 2 offset from the end.
 */
class BubbleDrawable @JvmOverloads constructor(
    color: Int,
    radius: Int = 0,
    private val arrowSide: Int = ARROW_NONE,
    private val arrowPosMode: Int = 1,
    private val arrowOffset: Int = 0,
    private val arrowWidth: Int = 0,
    private val arrowHeight: Int = 0
) : Drawable() {

    /** Radii of the four corners, in px. */
    data class CornerRadius @JvmOverloads constructor(
        val topStart: Int = 0,
        val topEnd: Int = 0,
        val bottomEnd: Int = 0,
        val bottomStart: Int = 0
    )

    /** Linear gradient filling the bubble instead of its colour; angle in degrees (90: top to bottom). */
    class GradientParam(val startColor: Int, val endColor: Int, val angle: Int)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
    }
    private var cornerRadius = CornerRadius(radius, radius, radius, radius)
    private var gradientParam: GradientParam? = null
    private val path = Path()
    private val body = RectF()

    constructor(color: Int, cornerRadius: CornerRadius) : this(color, 0) {
        this.cornerRadius = cornerRadius
    }

    fun setGradientParam(param: GradientParam?) {
        gradientParam = param
        updateShader(bounds)
        invalidateSelf()
    }

    fun setColor(color: Int) {
        paint.color = color
        invalidateSelf()
    }

    override fun onBoundsChange(bounds: Rect) {
        super.onBoundsChange(bounds)
        updateShader(bounds)
    }

    private fun updateShader(b: Rect) {
        val g = gradientParam
        if (g == null || b.isEmpty) {
            paint.shader = null
            return
        }
        val rad = Math.toRadians(g.angle.toDouble())
        val cx = b.exactCenterX()
        val cy = b.exactCenterY()
        val dx = (Math.cos(rad) * b.width() / 2).toFloat()
        val dy = (Math.sin(rad) * b.height() / 2).toFloat()
        paint.shader = LinearGradient(cx - dx, cy - dy, cx + dx, cy + dy, g.startColor, g.endColor, Shader.TileMode.CLAMP)
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        if (b.isEmpty) return
        val hasArrow = arrowSide in 0..3 && arrowWidth > 0 && arrowHeight > 0
        body.set(b)
        if (hasArrow) {
            when (arrowSide) {
                0 -> body.left += arrowHeight
                1 -> body.right -= arrowHeight
                2 -> body.bottom -= arrowHeight
                3 -> body.top += arrowHeight
            }
        }
        val r = cornerRadius
        val radii = floatArrayOf(
            r.topStart.toFloat(), r.topStart.toFloat(), r.topEnd.toFloat(), r.topEnd.toFloat(),
            r.bottomEnd.toFloat(), r.bottomEnd.toFloat(), r.bottomStart.toFloat(), r.bottomStart.toFloat()
        )
        path.reset()
        path.addRoundRect(body, radii, Path.Direction.CW)
        if (hasArrow) {
            val horizontal = arrowSide == 2 || arrowSide == 3
            val length = if (horizontal) body.width() else body.height()
            val start = if (horizontal) body.left else body.top
            val center = when (arrowPosMode) {
                0 -> start + arrowOffset
                2 -> start + length - arrowOffset
                else -> start + length / 2
            }.coerceIn(start + arrowWidth / 2f, start + length - arrowWidth / 2f)
            val half = arrowWidth / 2f
            when (arrowSide) {
                0 -> { path.moveTo(body.left, center - half); path.lineTo(b.left.toFloat(), center); path.lineTo(body.left, center + half) }
                1 -> { path.moveTo(body.right, center - half); path.lineTo(b.right.toFloat(), center); path.lineTo(body.right, center + half) }
                2 -> { path.moveTo(center - half, body.bottom); path.lineTo(center, b.bottom.toFloat()); path.lineTo(center + half, body.bottom) }
                3 -> { path.moveTo(center - half, body.top); path.lineTo(center, b.top.toFloat()); path.lineTo(center + half, body.top) }
            }
            path.close()
        }
        canvas.drawPath(path, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    companion object {
        const val ARROW_NONE = -1
    }
}
