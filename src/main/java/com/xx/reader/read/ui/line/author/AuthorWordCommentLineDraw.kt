/*
 * Draws the comment line. It paints a tinted background, an optional divider, either the first
 * comment's author and text or a fallback prompt, and a reply count with an arrow at the right.
 * Comment data is looked up from srcManager by the line's chapterId each time it draws. The shared
 * paint's color, alpha and text size are saved on entry and restored at the end, so later drawers
 * see them unchanged. All positions are offsets from the line baseline in 16dp and 44dp steps.
 */
package com.xx.reader.read.ui.line.author

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import com.qq.reader.common.Init
import com.xx.reader.read.R
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage

class AuthorWordCommentLineDraw(private val srcManager: AuthorWordsSrcManager) :
    BaseAuthorWordDraw() {

    private val mBgRadius by lazy { 12.toDimensionInt().toFloat() }

    private val bgPath = Path()

    private val m44DP by lazy { 44.toDimensionInt().toFloat() }

    private val mTextSize by lazy { YWResUtil.getDimension2(Init.applicationContext, R.dimen.common_dp_14) }

    private val mTextSize1 by lazy { YWResUtil.getDimension2(Init.applicationContext, R.dimen.common_dp_12) }


    /**
     * Null or empty text yields "..." and text that fits is returned unchanged. Otherwise the
     * longest prefix that still fits with "..." appended is kept: if "abc..." fits but "abcd..."
     * does not, the result is "abc...".
     */
    private fun ellipsize(text: String?, paint: Paint, maxWidth: Float): String {
        if (text == null || text.isEmpty()) return "..."

        var candidateText = ""
        if (paint.measureText(text) <= maxWidth) {
            return text
        }
        // Keeps the leading characters up to the first that no longer fits together with the trailing ellipsis
        for (char in text.toCharArray()) {
            if (!(paint.measureText("$candidateText$char...") > maxWidth)) {
                candidateText += char
            } else break
        }
        return "$candidateText..."
    }


    override fun draw4(
        canvas: Canvas,
        lineInfo: QTextLineInfo,
        page: QTextPage?,
        width: Int,
        dirty: Int
    ) {
        // Saved so the paint can be restored at the end of draw4.
        var color = paint.color
        var alpha = paint.alpha
        var textSize = paint.textSize
        val qTextLine = lineInfo.textLine
        val isLastLine = isLastLine(lineInfo, page)

        //背景
        paint.color = getTextColor()
        paint.alpha = toAlpha(0.04f)
        // The background starts at the baseline and stops commentSpacing short of the line height,
        // which leaves the 8dp gap the adder reserved.
        val bgRect = RectF(
            getReaderMarginLeft(),
            qTextLine.baseline,
            width - getReaderMarginLeft(),
            qTextLine.baseline + qTextLine.lineHeight - AuthorWordCommentLineAdder.commentSpacing
        )
        // On SDK 21 and above, a last line outside special read mode gets a fully rounded
        // rectangle, and other lines go through drawBottomRoundRect with the reusable bgPath.
        // Older SDKs get a plain rectangle.
        if (Build.VERSION.SDK_INT >= 21) {
            if (isLastLine && !isSpecialReadMode()) {
                canvas.drawRoundRect(bgRect, mBgRadius, mBgRadius, paint)
            } else {
                YWCommonUtil.drawBottomRoundRect(canvas, paint, bgRect, bgPath, mBgRadius)
            }
        } else {
            canvas.drawRect(bgRect, paint)
        }
        // Everything below is laid out from this point 16dp under the baseline.
        val rectTop = qTextLine.baseline + get16dp()
        // The divider uses the same condition as the drawBottomRoundRect branch, so it is skipped
        // only for a fully rounded last line.
        if (!isLastLine || isSpecialReadMode()) {
            paint.color = getHintColor()
            paint.alpha = toAlpha(0.12f)
            canvas.drawLine(
                getReaderMarginLeft() + get16dp(),
                rectTop,
                width - getReaderMarginLeft() - get16dp(),
                rectTop + 1,
                paint
            )
        }

        val src = srcManager.getAuthorWordsSrc(lineInfo.chapterId)
        val comment = src?.comment
        // Only the first comment in the list is shown.
        val commentItem = comment?.commentList?.firstOrNull()
        if (commentItem != null) {
            val name = commentItem.user?.name
            // A comment whose user name is null or empty draws no comment text at all.
            if (!name.isNullOrEmpty()) {
                paint.color = getTextColor()
                paint.alpha = toAlpha(0.8f)
                paint.textSize = mTextSize
                //评论
                val nameText = "${name}："
                val textLeft = getReaderMarginLeft() + get16dp()
                val textBottom = rectTop + get16dp()
                val nameWidth = paint.measureText(nameText)
                // Subtracting the negative ascent puts the top of the glyphs at textBottom, which
                // is 32dp below the baseline.
                canvas.drawText(nameText, textLeft, textBottom - paint.ascent(), paint)

                // A raw alpha of 122 out of 255, roughly half opacity, dims the content compared
                // with the name.
                paint.alpha = 122
                val textLeft1 = textLeft + nameWidth
                // Width left after the name, the right margin and the 16dp inset, which bounds the
                // ellipsized content.
                val textMaxWidth = width - textLeft1 - getReaderMarginRight() - get16dp()
                val text = commentItem.content
                canvas.drawText(
                    ellipsize(text, paint, textMaxWidth),
                    textLeft1,
                    textBottom - paint.ascent(),
                    paint
                )
            }
        } else {
            // With no comment, a fixed prompt is drawn at the name position in the same dimmed
            // style as comment content.
            paint.color = getTextColor()
            paint.alpha = toAlpha(0.8f)
            paint.textSize = mTextSize
            paint.alpha = 122
            val textLeft = getReaderMarginLeft() + get16dp()
            val textBottom = rectTop + get16dp()
            val textMaxWidth = width - textLeft - getReaderMarginRight() - get16dp()
            val text = "作者的更新，离不开走心的评论"
            canvas.drawText(
                ellipsize(text, paint, textMaxWidth),
                textLeft,
                textBottom - paint.ascent(),
                paint
            )
        }

        //箭头
        val arrow16dp = getArrowDrawable()
        // Two 16dp steps from the right margin: the icon fills the 16dp just left of the 16dp
        // inset.
        val iconLeft = width - getReaderMarginRight() - get16dp() - get16dp()
        val iconTop = rectTop + m44DP

        arrow16dp.bounds =
            Rect(
                iconLeft.toInt(),
                iconTop.toInt(),
                (iconLeft + get16dp()).toInt(),
                (iconTop + get16dp()).toInt()
            )
        arrow16dp.draw(canvas)

        paint.color = getTextColor()
        paint.alpha = toAlpha(0.8f)
        paint.textSize = mTextSize1
        // The count shows 1 when the chapter has no comment data.
        val countText = "共${comment?.total ?: 1}条回复"
        // The text ends at iconLeft and is centred in the 16dp icon box. With a 48px box and 40px
        // of text height, its top sits 4px below iconTop, and subtracting the ascent turns that
        // top into a baseline.
        canvas.drawText(countText, iconLeft - paint.measureText(countText), iconTop +  (get16dp() - (paint.descent() - paint.ascent())) / 2 - paint.ascent(), paint)


        paint.color = color
        paint.alpha = alpha
        paint.textSize = textSize
    }
}
