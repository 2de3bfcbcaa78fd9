/*
 * Draws a text range on a rounded background box. The framework calls getSize before draw, and
 * getSize caches textWidth and spanWidth in fields that draw reads back, so draw relies on a prior
 * getSize with the same paint and range.
 */
package com.xx.reader.common

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

class RoundBackgroundSpan(
) :
    ReplacementSpan() {
    private var backgroundColor = 0
    private var cornerRadius = 0
    /**
     * Null keeps the paint's incoming color for the text.
     */
    private var textColor:Int? = null
    private var paddingVertical = 0
    private var paddingHorizontal = 0
    private var spanWidth = 0
    private var textWidth = 0F
    private var textHeight = 0F

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val originalTextColor = paint.color

        //画背景
        paint.color = backgroundColor
        paint.isAntiAlias = true
        // The box runs from ascent to descent around baseline y rather than line top to bottom,
        // and is inset by paddingHorizontal on each side.
        val boxTop = y + paint.ascent()
        val boxBottom = y + paint.descent()
        val boxLeft = x + paddingHorizontal
        val boxRight = x + spanWidth - paddingHorizontal
        val rectf = RectF(boxLeft, boxTop, boxRight, boxBottom)
        canvas.drawRoundRect(rectf, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
        //画文字
        paint.color = textColor ?: originalTextColor
        // For example, spanWidth 40 and textWidth 20 start the text at x + 10.
        val dx = x + ((spanWidth - textWidth) / 2)//textspan需要居中
        canvas.drawText(
            text!!,
            start,
            end,
            dx,
            y.toFloat(),
            paint
        )
    }

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        textHeight = paint.descent() - paint.ascent()
        textWidth = paint.measureText(text, start, end)
        // The box is at least as wide as the text is tall: height 30 and width 12 give 30, and
        // cornerRadius 4, paddingVertical 2 and paddingHorizontal 3 raise the total to 48. fm is
        // left untouched, so line height does not change.
        spanWidth = if (textWidth < textHeight) {
            textHeight.toInt()
        } else {
            textWidth.toInt()
        }
        spanWidth += 2 * cornerRadius + 2 * paddingVertical + 2 * paddingHorizontal //内边距和圆角值和需要添加进整体宽带中
        return spanWidth
    }
}
