/*
 * Draws the header line that opens an author-word block: a faint, bottom-rounded background across
 * the text column, then the author's avatar, the author's name in bold, and a fixed user-tag icon
 * after the name. All drawing uses the shared paint from BaseAuthorWordDraw, so draw4 saves its
 * color, alpha, text size and fake-bold flag first and puts them back at the end. Positions chain
 * left to right: the icon's right edge sets where the name starts, and the measured name width
 * sets where the tag starts.
 */
package com.xx.reader.read.ui.line.author

import android.graphics.Canvas
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import com.qq.reader.common.Init
import com.xx.reader.read.R
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage

class AuthorWordHeaderLineDraw : BaseAuthorWordDraw() {
    private val mBgRadius by lazy { toDimensionInt(12).toFloat() }

    private val roundPath = Path()

    private val mAuthorIconDefault by lazy {
        YWResUtil.getDrawable2(
            Init.b,
            R.drawable.ic_author_word_avator_default
        )
    }

    private val mAuthorNameTextSize by lazy {
        YWResUtil.getDimension2(
            Init.b,
            R.dimen.common_dp_14
        )
    }

    private val mUserIconDefault by lazy {
        YWResUtil.getDrawable2(
            Init.b,
            R.drawable.ic_reader_usertag_author
        )
    }

    override fun draw4(
        canvas: Canvas,
        lineInfo: QTextLineInfo,
        page: QTextPage?,
        right: Int,
        bottom: Int
    ) {
        val originColor = paint.color
        val originAlpha = paint.alpha
        val originTextSize = paint.textSize
        val originFakeBold = paint.isFakeBoldText
        val line = lineInfo.textLine

        paint.color = getTextColor()
        // The background is the text color at 4% alpha, so it tints the page in any theme rather
        // than covering it.
        paint.alpha = toAlpha(0.04f)

        var left = getReaderMarginLeft()
        var top = line.lineY
        var lineWidth = right - getReaderMarginLeft()
        var lineHeight = line.lineHeight

        // The right edge is right minus the left margin, so the box mirrors the left inset on the
        // right side.
        val rectF = RectF(left, top, lineWidth, top + lineHeight)
        // Before Lollipop the box is drawn with square corners, because the rounded-path helper is
        // only called from API 21 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            YWCommonUtil.drawBottomRoundRect(canvas, paint, rectF, roundPath, mBgRadius)
        } else {
            canvas.drawRect(rectF, paint)
        }

        // 作者部分
        var authorIconDrawable = getBookInfoRef()?.get()?.authorIconDrawable ?: mAuthorIconDefault
        // The avatar is a 24dp square placed 16dp in from the box's left edge and 16dp down from
        // the line top.
        var authorIconSize = get24dp()
        var authorIconXOffset = getReaderMarginLeft() + get16dp()
        var authorIconYOffset = line.lineY + get16dp()
        var iconRightOffset = authorIconXOffset + authorIconSize
        authorIconDrawable.bounds = Rect(
            authorIconXOffset.toInt(),
            authorIconYOffset.toInt(),
            iconRightOffset.toInt(),
            (authorIconYOffset + authorIconSize).toInt()
        )
        // Only bitmap-backed drawables whose bitmap exists and is not recycled are drawn, since
        // drawing a recycled bitmap throws; any other drawable type is skipped.
        if (authorIconDrawable is BitmapDrawable && authorIconDrawable.bitmap != null && !authorIconDrawable.bitmap.isRecycled) {
            authorIconDrawable.draw(canvas)
        }
        if (authorIconDrawable is RoundedBitmapDrawable && authorIconDrawable.bitmap != null && authorIconDrawable.bitmap?.isRecycled == false) {
            authorIconDrawable.draw(canvas)
        }

        // 作者名
        paint.color = getTextColor()
        toAlpha(1.0f)

        // Falls back to "匿名" when the book info reference, its target or its author is null.
        var authorNameStr = getBookInfoRef()?.get()?.author ?: "匿名"

        paint.isFakeBoldText = true
        paint.textSize = mAuthorNameTextSize

        val textHeight = paint.descent() - paint.ascent()
        val textX = iconRightOffset + get8dp()
        // ascent is negative, so subtracting it moves the baseline down from the text box top;
        // with a 24dp icon and an 18dp text height, the text box starts 3dp below the icon top,
        // which centers the name on the icon.
        val textY = authorIconYOffset + ((authorIconSize - textHeight) / 2) - paint.ascent()

        canvas.drawText(authorNameStr, textX, textY, paint)

        // 用户身份图标
        var userIconOffsetX = textX + paint.measureText(authorNameStr) + get8dp()
        // 20dp is the icon's 16dp top offset plus (24dp - 16dp) / 2, so the 16dp-tall tag is
        // centered vertically on the avatar.
        var usertagY = line.lineY + get20dp()
        mUserIconDefault.bounds = Rect(
            userIconOffsetX.toInt(),
            usertagY.toInt(),
            (userIconOffsetX + get42dp()).toInt(),
            (usertagY + get16dp()).toInt()
        )
        mUserIconDefault.draw(canvas)

        // Restoring the paint keeps the bold flag and text size set above from leaking into later
        // lines drawn with the same paint.
        paint.color = originColor
        paint.alpha = originAlpha
        paint.textSize = originTextSize
        paint.isFakeBoldText = originFakeBold
    }
}
