package com.qq.reader.view

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable

/**
 * A solid background of one colour with rounded corners, each corner with its own radius
 * (start/end follow the layout direction).
 */
class BubbleDrawable(
    backgroundColor: Int,
    private val cornerRadius: CornerRadius
) : Drawable() {

    constructor(backgroundColor: Int, radius: Int) : this(backgroundColor, CornerRadius(radius, radius, radius, radius))

    data class CornerRadius(
        val topStart: Int,
        val topEnd: Int,
        val bottomEnd: Int,
        val bottomStart: Int
    )

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = backgroundColor }
    private val path = Path()
    private val rect = RectF()

    override fun draw(canvas: Canvas) {
        rect.set(bounds)
        val rtl = layoutDirection == android.util.LayoutDirection.RTL
        val tl = (if (rtl) cornerRadius.topEnd else cornerRadius.topStart).toFloat()
        val tr = (if (rtl) cornerRadius.topStart else cornerRadius.topEnd).toFloat()
        val br = (if (rtl) cornerRadius.bottomStart else cornerRadius.bottomEnd).toFloat()
        val bl = (if (rtl) cornerRadius.bottomEnd else cornerRadius.bottomStart).toFloat()
        path.reset()
        path.addRoundRect(rect, floatArrayOf(tl, tl, tr, tr, br, br, bl, bl), Path.Direction.CW)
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
}
