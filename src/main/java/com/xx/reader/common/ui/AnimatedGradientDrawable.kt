/*
 * Draws a rounded rectangle with a horizontal gradient whose shader is shifted sideways on each
 * frame by a looping, back-and-forth animator. setColors and onBoundsChange rebuild the shader
 * across the current width. draw insets the rectangle for strokes and moves the shader by offset
 * times the width. The animator starts when the drawable is made visible, or on the first draw
 * while visible, and is cancelled when it is hidden.
 */
package com.xx.reader.common.ui

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

/**
 * A rounded rectangle filled (or stroked) with a linear gradient of [setColors] that slowly slides
 * along its width while the drawable is shown.
 */
class AnimatedGradientDrawable : Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private val matrix = Matrix()
    private var colors: IntArray = intArrayOf(0, 0)
    private var cornerRadius = 0f
    private var offset = 0f
    /**
     * offset runs from 0 to 1 over 3 s and then back again (REVERSE), so at a width of 200 the
     * gradient slides from 0 to 200 px and back; each update asks for a redraw.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 3000
        repeatCount = ValueAnimator.INFINITE
        repeatMode = ValueAnimator.REVERSE
        interpolator = LinearInterpolator()
        addUpdateListener {
            offset = it.animatedValue as Float
            invalidateSelf()
        }
    }

    fun setColors(colors: IntArray) {
        // LinearGradient needs at least two colours, so a single colour is doubled, and an empty
        // array becomes two zeros; for example [red] becomes [red, red].
        this.colors = if (colors.size >= 2) colors else intArrayOf(colors.firstOrNull() ?: 0, colors.firstOrNull() ?: 0)
        updateShader()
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

    private fun updateShader() {
        val w = bounds.width().toFloat()
        // Before bounds are set the width is 0 and no shader is built; onBoundsChange builds it
        // once a size exists.
        if (w <= 0f) return
        // MIRROR tiling fills the part the translated gradient leaves uncovered, so a shift of the
        // full width shows the gradient reversed instead of a flat edge colour.
        paint.shader = LinearGradient(0f, 0f, w, 0f, colors, null, Shader.TileMode.MIRROR)
    }

    override fun onBoundsChange(bounds: android.graphics.Rect) {
        super.onBoundsChange(bounds)
        updateShader()
    }

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        if (visible) { if (!animator.isStarted) animator.start() } else animator.cancel()
        return super.setVisible(visible, restart)
    }

    override fun draw(canvas: Canvas) {
        // Covers a drawable that is drawn while visible before setVisible(true) has started the
        // animator.
        if (!animator.isStarted && isVisible) animator.start()
        // A stroke is centred on its path, so the rectangle is inset by half the stroke; a stroke
        // of 4 gives an inset of 2 px on each side.
        val half = if (paint.style == Paint.Style.FILL) 0f else paint.strokeWidth / 2
        rect.set(bounds.left + half, bounds.top + half, bounds.right - half, bounds.bottom - half)
        matrix.setTranslate(offset * bounds.width(), 0f)
        paint.shader?.setLocalMatrix(matrix)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT
}
