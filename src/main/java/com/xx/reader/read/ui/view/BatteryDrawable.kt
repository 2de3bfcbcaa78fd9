/*
 * Draws a battery icon scaled entirely from its bounds: a stroked rounded outline, a filled bar
 * whose width follows the level, and a small cap to the right. setBatteryLevel and setColor store
 * the value and invalidate so the next draw uses it. Alpha and color filter requests are ignored,
 * and the drawable reports itself as translucent.
 */
package com.xx.reader.read.ui.view

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.drawable.Drawable
import com.ixlefen.baseutil.YWCommonUtil

class BatteryDrawable: Drawable() {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    private var level: Int = 0
    private var color: Int = Color.GRAY

    /**
     * 设置电量百分比
     *
     * @param level 电量百分比，0 - 100
     */
    fun setBatteryLevel(level: Int) {
        this.level = level
        invalidateSelf()
    }

    fun setColor(color: Int) {
        this.color = color
        invalidateSelf()
    }

    override fun draw(canvas: Canvas) {
        paint.color = color

        // Every size derives from the height, e.g. height 60 gives s=10, stroke 5 and d=10, so the
        // outline is inset 10px on three sides and 20px on the right to leave room for the cap.
        val s = (bounds.bottom - bounds.top) / 6f
        paint.strokeWidth = s / 2f
        val d = paint.strokeWidth * 2

        val batteryBounds = RectF(bounds.left + s, bounds.top + s, bounds.right - d - s, bounds.bottom - s)

        // The fill spans the inner width minus the stroke on both sides, e.g. an outline 100 wide
        // gives maxWidth 90, so level 50 fills 45px.
        val maxWidth = batteryBounds.width() - d
        val segmentBounds = RectF(
            batteryBounds.left + paint.strokeWidth,
            batteryBounds.top + paint.strokeWidth,
            batteryBounds.left + paint.strokeWidth + maxWidth * (level / 100f),
            batteryBounds.bottom - paint.strokeWidth
        )

        paint.style = Paint.Style.STROKE
        canvas.drawRoundRect(batteryBounds, s, s, paint)

        paint.style = Paint.Style.FILL
        canvas.drawRoundRect(segmentBounds, paint.strokeWidth, paint.strokeWidth, paint)

        // cx is the vertical centre of the outline; the cap is 1dp wide, starts 0.5dp past the
        // stroke, and is 40% of the outline's height tall (height / 2.5).
        val cx = (batteryBounds.bottom - ((batteryBounds.bottom - batteryBounds.top) / 2f))
        val dy = (batteryBounds.bottom - batteryBounds.top) / 2.5f
        canvas.drawRoundRect(
            RectF(
                batteryBounds.right + paint.strokeWidth + YWCommonUtil.dpToPx(0.5f),
                cx - (dy / 2),
                batteryBounds.right + paint.strokeWidth + YWCommonUtil.dpToPx(1.5f),
                cx + (dy / 2)
            ), paint.strokeWidth, paint.strokeWidth, paint
        )
    }

    override fun setAlpha(alpha: Int) {
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
    }

    override fun getOpacity(): Int {
        return PixelFormat.TRANSLUCENT
    }

}
