/*
 * Draws one line of author-word content over a faint background strip, then hands the text to
 * BaseAuthorWordDraw. The strips of consecutive lines join into one box: the first line gets
 * rounded top corners and extra height below it, the last line gets rounded bottom corners and is
 * stretched 16dp upward, and middle lines are plain rectangles. The text is drawn at 80% alpha in
 * a 16dp size, and the paint state is restored afterwards.
 */
package com.xx.reader.read.ui.line.author

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.os.Build
import com.qq.reader.common.Init
import com.xx.reader.read.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage

class AuthorWordLineDraw : BaseAuthorWordDraw() {
    private val mBgRadius by lazy { toDimensionInt(12).toFloat() }
    private val roundPath = Path()
    private val mAuthorWordTextSize by lazy {
        YWResUtil.getDimension2(
            Init.b,
            R.dimen.common_dp_16
        )
    }

    override fun draw4(
        canvas: Canvas,
        lineInfo: QTextLineInfo,
        pageItem: QTextPage,
        right: Int,
        bottom: Int
    ) {
        val originColor = paint.color
        val originAlpha = paint.alpha

        val originTextSize = paint.textSize
        val originLetterSpace = paint.letterSpacing

        val line = lineInfo.textLine
        var isLastLine = isLastLine(lineInfo, pageItem)

        paint.color = getTextColor()
        paint.alpha = toAlpha(0.04f)

        var top = line.lineY
        var lineHeight = line.lineHeight
        // The last-line check comes first, so a line that is both first and last gets only the
        // upward-stretched, bottom-rounded box.
        if (isLastLine) {
            top -= get16dp()
            lineHeight += get16dp()
        } else if (isFirstLine(lineInfo, pageItem)) {
            // For example, a lineHeight of 40 and a widthRatio of 30 give an interval of 10, so
            // the strip grows by 16dp minus 5.
            var interval: Float = line.lineHeight - line.widthRatio.toFloat()
            lineHeight += get16dp() - (interval / 2)
        }

        val rectF = RectF(
            getReaderMarginLeft(),
            top,
            right - getReaderMarginLeft(),
            top + lineHeight
        )
        // Below Lollipop, every strip is a plain rectangle.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (isLastLine) {
                YWCommonUtil.drawBottomRoundRect(canvas, paint, rectF, roundPath, mBgRadius)
            } else if (isFirstLine(lineInfo, pageItem)) {
                YWCommonUtil.drawTopRoundRect(canvas, paint, rectF, roundPath, mBgRadius)
            } else {
                canvas.drawRect(rectF, paint)
            }
        } else {
            canvas.drawRect(rectF, paint)
        }

        paint.color = getTextColor()
        paint.alpha = toAlpha(0.8f)
        paint.textSize = mAuthorWordTextSize

        val fm = paint.fontMetrics
        // These are taken from the 16dp text size set above, so they match that size when
        // super.draw4 runs.
        ascent = fm.ascent
        descent = fm.descent

        super.draw4(canvas, lineInfo, pageItem, right, bottom)

        paint.color = originColor
        paint.alpha = originAlpha
        paint.textSize = originTextSize
        // letterSpacing is restored as well, so whatever super.draw4 leaves in it does not carry
        // over to other lines.
        paint.letterSpacing = originLetterSpace
    }
}
