/*
 * Draws a span's text centred on a rounded rectangle filled with backgroundColor. getSize measures
 * the text, computes the total width and caches it, and draw then uses the cached width to place
 * the rectangle and centre the text. Padding and margin setters only take effect at the next
 * measurement.
 */
package com.xx.reader.common.ui.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.style.ReplacementSpan

class RoundBackgroundSpan(private val backgroundColor: Int,private val cornerRadius:Int):ReplacementSpan() {

    private var textColor: Int? = null
    private var innerMargin = 0
    private var verticalPadding = 0
    private var horizontalPadding = 0
    /**
     * Written by getSize and read by draw, so draw assumes getSize has already run for the same
     * paint and text.
     */
    private var width: Int = 0
    private var textWidth: Float = 0f
    private var textHeight: Float = 0f

    fun setHorizontalPadding(horizontalPadding: Int) {
        this.horizontalPadding = horizontalPadding
    }

    fun setInnerMargin(innerMargin: Int) {
        this.innerMargin = innerMargin
    }

    fun setVerticalPadding(verticalPadding: Int) {
        this.verticalPadding = verticalPadding
    }

    fun setTextColor(textColor: Int?) {
        this.textColor = textColor
    }

    override fun draw(canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        // Keeps the paint's current color so it can be used as the text color when none was set.
        val textColor = paint.color
        paint.color = backgroundColor
        paint.isAntiAlias = true
        // The rectangle is inset by horizontalPadding on each side of the measured width, and
        // extends verticalPadding beyond the ascent and descent.
        val rect = RectF(
                x + horizontalPadding,
                y + paint.ascent() - verticalPadding,
                x + width - horizontalPadding,
                y + paint.descent() + verticalPadding)
        canvas.drawRoundRect(rect, cornerRadius.toFloat(), cornerRadius.toFloat(), paint)

        paint.color = this.textColor ?: textColor
        // Centres the text in the full width. For example, width 100 and textWidth 40 give startX
        // = x + 30.
        val startX = x + (width - textWidth) / 2
        canvas.drawText(text!!, start, end, startX, y.toFloat(), paint)
    }

    override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        textHeight = paint.descent() - paint.ascent()
        textWidth = paint.measureText(text, start, end)
        // The text width never drops below the text height. For example, textWidth 12 and
        // textHeight 30 give 30; with cornerRadius 8, innerMargin 4 and horizontalPadding 2 the
        // width is 30 + 16 + 8 + 4 = 58.
        val textWidthInt = if (textWidth < textHeight) textHeight.toInt() else textWidth.toInt()
        width = textWidthInt + 2 * cornerRadius + 2 * innerMargin + 2 * horizontalPadding
        return width
    }
}
