package com.xx.reader.common.ui

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

/**
 * A rounded rectangle painted with a linear gradient of the given colours, filled or stroked;
 * the gradient runs left to right, or top to bottom when vertical.
 */
class GradientDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var colors: IntArray = intArrayOf(0, 0)
    private var cornerRadius = 0f
    private var vertical = false

    fun setColors(colors: IntArray) {
        this.colors = if (colors.size >= 2) colors else intArrayOf(colors.firstOrNull() ?: 0, colors.firstOrNull() ?: 0)
        invalidateSelf()
    }

    fun setStyle(style: Paint.Style) {
        paint.style = style
        invalidateSelf()
    }

    fun setStrokeWidth(width: Int) {
        paint.strokeWidth = width.toFloat()
        invalidateSelf()
    }

    fun setCornerRadius(radius: Int) {
        cornerRadius = radius.toFloat()
        invalidateSelf()
    }

    fun setVertical(vertical: Boolean) {
        this.vertical = vertical
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        val b = bounds
        // A stroke is drawn centred on the path: inset by half its width to stay inside the bounds.
        val inset = if (paint.style == Paint.Style.FILL) 0f else paint.strokeWidth / 2
        rect.set(b.left + inset, b.top + inset, b.right - inset, b.bottom - inset)
        paint.shader = if (vertical) {
            LinearGradient(rect.left, rect.top, rect.left, rect.bottom, colors, null, Shader.TileMode.CLAMP)
        } else {
            LinearGradient(rect.left, rect.top, rect.right, rect.top, colors, null, Shader.TileMode.CLAMP)
        }
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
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
}
