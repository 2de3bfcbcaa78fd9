/*
 * Paints the reply box for a type-1002 line. It draws a faint full-width grey background, then a
 * theme-coloured 40dp input field inset 16dp inside it, then the edit icon and a hint string
 * inside the field. All positions come from the line's lineY and lineHeight and from the reader
 * margins. The shared paint's colour, alpha and text size are saved first and restored at the end,
 * so later line drawers get the paint unchanged.
 */
package com.xx.reader.read.ui.line.author

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import com.qq.reader.common.Init
import com.xx.reader.read.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage

class AuthorWordReplyLineDraw: BaseAuthorWordDraw() {

    private val mBgRadius by lazy {
        12.toDimensionInt().toFloat()
    }

    private val path = Path()

    private val mReplyRadius by lazy {
        8.toDimensionInt().toFloat()
    }

    private val mHintTextSize by lazy {
        YWResUtil.getDimension2(Init.b, R.dimen.common_dp_14)
    }

    private val m10DP by lazy {
        10.toDimensionInt().toFloat()
    }

    private val m26DP by lazy {
        26.toDimensionInt().toFloat()
    }

    private val m40DP by lazy {
        40.toDimensionInt().toFloat()
    }

    /** Inset of the grey box's input field, and of the icon and hint inside the field. */
    private val contentPadding: Float
        get() = get16dp()

    /** The edit icon, centred in the 40dp field (10dp above and below). */
    private val iconSize: Float
        get() = get20dp()

    override fun draw4(
        canvas: Canvas,
        lineInfo: QTextLineInfo,
        page: QTextPage?,
        chapterContentWidth: Int,
        chapterContentHeight: Int
    ) {
        // These three values are put back after drawing, because every change below writes to the
        // shared paint.
        val originColor = paint.color
        val originAlpha = paint.alpha
        val originTextSize = paint.textSize
        val textLine = lineInfo.textLine
        val isLastLine = isLastLine(lineInfo,page)


        paint.color = getTextColor()
        // The text colour at 4% opacity gives the grey tint; toAlpha(0.04f) is 10 out of 255.
        paint.alpha = toAlpha(0.04f)

        // The bottom edge drops AuthorWordReplyLineAdder.replyGap, so that gap below the box stays
        // unpainted.
        val bgRect = RectF(
            getReaderMarginLeft(),
            textLine.lineY,
            chapterContentWidth - getReaderMarginLeft(),
            textLine.lineY+textLine.lineHeight- AuthorWordReplyLineAdder.replyGap
        )

        //绘制灰框
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, all four corners are rounded only for a page's last line
            // outside special read mode. In every other case only the bottom corners are rounded,
            // through YWCommonUtil with the reused path. Below API 21 a plain rectangle is drawn.
            if (isLastLine && !isSpecialReadMode()) {
                canvas.drawRoundRect(bgRect, mBgRadius, mBgRadius, paint)
            } else {
                YWCommonUtil.drawBottomRoundRect(canvas, paint, bgRect, path, mBgRadius)
            }
        } else {
            canvas.drawRect(bgRect, paint)
        }


        paint.color = getThemeColor()
        paint.alpha = toAlpha(1f)

        //绘制输入框
        val top1 = textLine.lineY + m26DP
        // The field is 40dp tall and starts 26dp below the line top. If the line keeps the adder's
        // 92dp height, the field spans 26–66dp and leaves 26dp below it, inside the grey box.
        val bottom1 = m40DP + top1
        canvas.drawRoundRect(
            RectF(
                getReaderMarginLeft() + contentPadding,
                top1,
                chapterContentWidth - getReaderMarginLeft() - contentPadding,
                bottom1
            ), mReplyRadius, mReplyRadius, paint
        )

        //绘制编辑图标
        val drawable = getEditDrawable()
        val iconWidth = iconSize
        val iconHeight = iconWidth
        // Two paddings put the icon 16dp inside the field's left edge, since the field itself is
        // already inset 16dp.
        val iconLeft = getReaderMarginLeft() + contentPadding + contentPadding
        // A 10dp top offset plus the 20dp icon leaves 10dp below it in the 40dp field.
        val iconTop = top1 + m10DP
        val iconRight = iconLeft + iconWidth
        drawable.bounds = Rect(iconLeft.toInt(),iconTop.toInt(),iconRight.toInt(),(iconTop + iconHeight).toInt())
        drawable.draw(canvas)

        //绘制输入框文字
        paint.color = getTextColor()
        paint.alpha = toAlpha(0.2f)
        paint.textSize = mHintTextSize
        // Centres the hint's ascent-to-descent box on the icon. Subtracting ascent, which is
        // negative, moves from that box's top down to the baseline.
        val textHeight = paint.descent() - paint.ascent()
        canvas.drawText(
            "作者的更新，离不开走心的评论",
            iconRight + contentPadding,
            iconTop +  (iconHeight - textHeight) / 2 - paint.ascent(),
            paint
        )

        // Restoring after drawing matters because this drawer's paint is shared with other line
        // drawers.
        paint.color = originColor
        paint.alpha = originAlpha
        paint.textSize = originTextSize
    }
}
