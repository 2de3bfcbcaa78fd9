/*
 * A ReplacementSpan that draws its text on top of a rounded rectangle in a fixed color. getSize
 * measures the text and keeps its height, its width and the total span width in fields that draw
 * reuses, so draw depends on getSize having run for the same text and paint. The rectangle runs
 * from the paint's ascent to its descent around the baseline, and the text is centered across the
 * span's width.
 */
package com.xx.reader.common.ui.span

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan
import androidx.annotation.ColorInt

/**
 * 本span对应的字符的占字宽是text的宽度，但加上了背景色的padding，实际占宽超出了text宽度
 */
class RoundBackgroundSpan(
    @ColorInt private val backgroundColor: Int,
    private val mCornerRadius: Int
) : ReplacementSpan() {
    /**
     * Nothing in this class changes these from 0, so for now they add no width and no inset.
     */
    private  var verticalPadding = 0
    private  var horizontalPadding = 0

    /**
     * 获取 text 的真实高度
     */
    private var textHeight = 0f

    private var textWidth = 0f

    /**
     * 获取占字宽度 （ text 宽度 + 背景的左右 padding ）
     */
    private var spanWidth = 0

    /**
     * When null, draw paints the text in the color the paint had on entry.
     */
    @ColorInt
    var textColor: Int? = null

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
        // The incoming color is saved so the text can fall back to it after the background has
        // been drawn.
        val originalColor = paint.color
        paint.color = backgroundColor
        paint.isAntiAlias = true

        // ascent is negative, so baseline plus ascent is the top edge and baseline plus descent is
        // the bottom edge; the sides are inset by horizontalPadding on each side.
        val rectF = RectF(
            x + horizontalPadding, y.toFloat() + paint.ascent(),
            x + spanWidth - horizontalPadding, y.toFloat() + paint.descent()
        )

        canvas.drawRoundRect(rectF, mCornerRadius.toFloat(), mCornerRadius.toFloat(), paint)

        paint.color = textColor ?: originalColor
        // Centers the text in the span, for example spanWidth 56 and textWidth 40 put the text at
        // x + 8.
        val offsetX = x + (spanWidth - textWidth) / 2
        canvas.drawText(text!!, start, end, offsetX, y.toFloat(), paint)
    }


    /**
     * getSize 方法是第一个调用
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        textHeight = paint.descent() - paint.ascent()
        val width = paint.measureText(text, start, end)
        textWidth = width
        // the span is at least as wide as the text is high
        val contentWidth = if (width < textHeight) {
            textHeight.toInt()
        } else {
            width.toInt()
        }
        // For example, with text width 40, height 20, a corner radius of 8 and zero paddings, the
        // width is 40 + 16 = 56; a single glyph 12 wide and 20 high gets content width 20 and span
        // width 36. fm is left untouched, so the line height does not change.
        spanWidth = contentWidth + 2 * horizontalPadding + mCornerRadius * 2 + verticalPadding * 2
        return spanWidth
    }

}
