/*
 * Draws a span's characters as a tag: the background drawable fills the span's box, then the text
 * is centred on it in the span's own colour and size.
 */
package com.xx.reader.virtualcharacter.ui.create.view

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ReplacementSpan

class CommonTagSpan(
    private val background: Drawable?,
    private val textSize: Int,
    private val textColor: Int
) : ReplacementSpan() {

    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Width is measured with the host paint rather than textSize, and fm is left untouched, so
        // the tag takes the surrounding text's width and line height.
        return Math.round(paint.measureText(text, start, end))
    }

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
        // With null text, neither the background nor the text is drawn.
        if (text == null) {
            return
        }
        val rectWidth = paint.measureText(text, start, end)
        if (background != null) {
            background.setBounds(x.toInt(), top, (x + rectWidth).toInt(), bottom)
            background.draw(canvas)
        }
        // The paint is shared with the rest of the layout, so its colour, size and alignment are
        // restored after drawing.
        val originalColor = paint.color
        val originalTextSize = paint.textSize
        val originalAlign = paint.textAlign
        paint.color = textColor
        paint.textSize = textSize.toFloat()
        paint.textAlign = Paint.Align.CENTER
        // The baseline centres the glyphs between top and bottom. For example, top 0, bottom 40,
        // ascent -28 and descent 8 give 20 + 20/2 = 30.
        canvas.drawText(
            text,
            start,
            end,
            x + rectWidth / 2,
            (top + bottom) / 2f + Math.abs(paint.ascent() + paint.descent()) / 2f,
            paint
        )
        paint.color = originalColor
        paint.textSize = originalTextSize
        paint.textAlign = originalAlign
    }
}
