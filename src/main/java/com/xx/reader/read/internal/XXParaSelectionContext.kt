/*
 * Draws and controls paragraph text selection in the reader. The framework calls the draw
 * overrides to paint the highlight cover, the line rectangles and the start and end handles. It
 * calls the limit, page and boundary hooks to decide whether a selection may grow, and to show a
 * toast when it may not. Both handle overrides build a thin bar beside the selected words and pass
 * it to drawSelectionMark, which reuses the shared handlePaint. The cover colour depends on
 * themeMode, so a theme change reaches getSelectionPaint only after setThemeMode is called.
 */
package com.xx.reader.read.internal

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.qq.reader.view.ReaderToast
import com.xx.reader.read.R
import com.xx.reader.read.ReadResUtils
import com.xx.reader.read.ReadSettingHolder
import com.ixlefen.baseutil.toDimensionFloat
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.framework.entity.BaseMarkLineRect
import com.ixlefen.reader.framework.mark.WordsRectInfo
import com.ixlefen.reader.framework.mark.draw.SimpleSelectionContext
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

class XXParaSelectionContext(private val context: Context):SimpleSelectionContext(context) {

    private val coverPaint = Paint()
    /**
     * Resets handlePaint on every call so no style from an earlier handle carries over. It then
     * fills the bar in the theme's highlight colour and adds a dot of radius 5, centred
     * horizontally on the bar: 4 above the bar's top for the start handle, 4 below its bottom for
     * the end handle.
     */
    private fun drawSelectionMark(canvas: Canvas, rect: Rect, isStart: Boolean) {
        handlePaint.reset()
        handlePaint.flags = Paint.ANTI_ALIAS_FLAG
        handlePaint.color = ReadResUtils.resolveColor(
            context,
            ReadSettingHolder.theme.styleRes,
            ReadSettingHolder.theme.id,
            R.attr.colorHighlight
        )
        canvas.drawRect(rect, handlePaint)
        // 绘制标记点的垂直位置计算
        val markY = if (isStart) {
            rect.top - toDimensionFloat(4) // 上边界上方
        } else {
            rect.bottom + toDimensionFloat(4) // 下边界下方
        }

        // 绘制标记点（水平居中于rect）
        canvas.drawCircle(
            rect.centerX().toFloat(), markY, toDimensionFloat(5), // 标记大小
            handlePaint
        )
    }

    /**
     * Accepts a selection only while its length is below 48, so 47 passes and 48 leads to
     * showSelectionLimit.
     */
    override fun isWithinLimit(length: Int) = length < 48
    override fun showSelectionLimit(count: Int) {
        ReaderToast.makeTextWithMessage(
            context,
            "已达选中上限",
            0
        ).show()
    }

    /**
     * Builds a bar 2 wide that ends at the left edge of the first word and runs from 1 above its
     * top down to its bottom minus bottomOffset. Nothing is drawn when either the info or its rect
     * is null.
     */
    override fun drawStartMarker(canvas: Canvas, rectInfo: WordsRectInfo?, index: Int) {
        rectInfo?.let { info ->
            info.rect?.let { rect ->
                val left = rect.left - toDimensionInt(2)
                val top = rect.top - toDimensionInt(1)
                val right = rect.left
                val bottom = rect.bottom - info.bottomOffset
                drawSelectionMark(
                    canvas, Rect(left, top, right, bottom.toInt()), true
                )
            }
        }
    }

    override fun drawMarkLines(
        canvas: Canvas,
        lineRects: List<BaseMarkLineRect>
    ) {
        lineRects.forEach {
            drawRects(canvas, it.rects)
        }
    }

    /**
     * Mirrors the start handle on the right edge of the last word: a bar 2 wide starting at
     * rect.right, reaching 1 below the offset-adjusted bottom, with its dot drawn underneath.
     */
    override fun drawEndMarker(canvas: Canvas, rectInfo: WordsRectInfo?, index: Int) {
        rectInfo?.let { info ->
            info.rect?.let { rect ->
                val left = rect.right
                val top = rect.top
                val right = left + toDimensionInt(2)
                val bottom = rect.bottom - info.bottomOffset + toDimensionInt(1)
                drawSelectionMark(
                    canvas, Rect(left, top, right, bottom.toInt()), false
                )
            }
        }
    }

    override fun showChapterBoundary(nextChapterDirection: Int) {
        // Only -1 selects the end-of-chapter toast; any other value, including 0, shows the
        // start-of-chapter toast.
        if (nextChapterDirection == -1) {
            ReaderToast.makeTextWithMessage(
                context.applicationContext,
                "已到达章节末尾",
                0
            ).show()
        } else {
            ReaderToast.makeTextWithMessage(
                context.applicationContext,
                "已到达章节开头",
                0
            ).show()
        }
    }

    /**
     * Allows selection by index alone and ignores pageInfo, so indices 0, 1 and 2 pass and 3 is
     * rejected.
     */
    override fun canSelectOnPage(pageIndex: Int, pageInfo: ReadPageInfo<*>?): Boolean {
        return pageIndex <= 2
    }


    /**
     * Stays -1 until setThemeMode runs; getSelectionPaint passes it to the colour lookup on every
     * call.
     */
    private var themeMode:Int = -1
    fun setThemeMode(mode:Int){
        themeMode = mode
    }

    /**
     * Recolours the single coverPaint on every call, so callers always get the same Paint instance
     * back.
     */
    override fun getSelectionPaint(): Paint {
        coverPaint.color = ReadResUtils.resolveColorFromTheme(context, context.theme, R.attr.colorHighlightCover, themeMode)
        return coverPaint
    }

    override fun isSelectionFrozen(): Boolean = false

    /**
     * Declared after drawSelectionMark but initialised during construction, so it exists before
     * any draw call reaches that method.
     */
    private val handlePaint = Paint()
    override fun showWaitingPageTurn(direction: Int) {
        // Direction 1 shows the page-end hint; any other value shows the page-start hint.
        if (direction == 1) {
            ReaderToast.makeTextWithMessage(
                context,
                "长按页尾翻页",
                0
            ).show()
        } else {
            ReaderToast.makeTextWithMessage(
                context,
                "长按页首翻页",
                0
            ).show()
        }
    }
}
