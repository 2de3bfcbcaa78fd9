/*
 * A TextView that wraps all incoming text in a LineHeightSpan. The span resets each line's ascent
 * and descent from the ink bounds of the whole string and from the text size. The bounds come from
 * the paint at setText time, while textSize is read each time a line's height is chosen. Font
 * padding is turned off in init, so no extra padding is added around the adjusted metrics.
 */
package com.xx.reader.widget

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.LineHeightSpan
import android.util.AttributeSet

import com.qq.reader.statistics.hook.view.HookAppCompatTextView

class SourceNoddingTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : HookAppCompatTextView(context, attrs) {

    init {
        setIncludeFontPadding(false)
    }

    private fun buildSpannable(text: CharSequence?): SpannableStringBuilder? {
        if (text == null) return null
        val targetBound = Rect()
        val target = SpannableStringBuilder(text)
        this.paint.getTextBounds(text.toString(), 0, text.length, targetBound)
        val spannable = object : LineHeightSpan {
            override fun chooseHeight(text: CharSequence, start: Int, end: Int, spanstartv: Int, v: Int, fm: Paint.FontMetricsInt) {
                val originHeight = fm.descent - fm.ascent
                val targetHeight = Math.max(textSize.toInt(), targetBound.bottom - targetBound.top)
                val topExtra = Math.abs(fm.ascent - targetBound.top)
                val bottomExtra = Math.abs(fm.descent - targetBound.bottom)
                val minExtra = Math.min(topExtra, bottomExtra)
                // When half the height difference is smaller than the gap at either edge, both
                // edges move by the same amount. For example, ascent -30 and descent 8 give 38.
                // With textSize 32 and bounds -25..3, the target is 32, the gaps are 5 each, and
                // the half is 3, so the metrics become -27 and 5.
                if ((originHeight - targetHeight) / 2 < minExtra) {
                    fm.ascent += (originHeight - targetHeight) / 2
                    fm.descent -= (originHeight - targetHeight) / 2
                    return
                }
                // Otherwise the edge nearer its ink bound is snapped to that bound, and the other
                // edge is placed targetHeight away.
                if (topExtra < bottomExtra) {
                    fm.ascent = targetBound.top
                    fm.descent = targetHeight + fm.ascent
                } else {
                    fm.descent = targetBound.bottom
                    fm.ascent = fm.descent - targetHeight
                }
            }

        }
        target.setSpan(spannable, 0, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return target
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        super.setText(buildSpannable(text), type)
    }

}
