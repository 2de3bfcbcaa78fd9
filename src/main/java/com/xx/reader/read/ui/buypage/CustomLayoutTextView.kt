/*
 * Lays out the view's text with the TXT engine and draws the resulting lines itself, replacing
 * TextView's own drawing, since onDraw never calls super. layoutText builds LineBreakParams from
 * the paint and the padded measured width, formats the text into pages, and flattens every page's
 * lines into lineList. onDraw reads both lineList and lineBreakParams, placing glyphs at
 * engine-computed x positions and its own running y. Layout reruns on each size change and on each
 * non-blank setText, so the lines follow the current width and text.
 */
package com.xx.reader.read.ui.buypage

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.widget.TextView
import com.qq.reader.component.logger.Logger
import com.qq.reader.statistics.hook.view.HookAppCompatTextView
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.qtxt.QTxtPage
import format.txt.QTxtEngineSDK
import format.txt.layout.LineBreakParams
import format.txt.layout.format.DefChapterTitleMatcher

/**
 * 用 QTxtEngineSDK 排版出 QTextLine 列表，在 onDraw 中逐行自绘文字
 */
class CustomLayoutTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : HookAppCompatTextView(context, attrs, defStyle) {

    companion object {
        private const val TAG = "CustomLayoutTextView"
    }

    /**
     * Set by layoutText and read by onDraw; while it is null, onDraw draws nothing.
     */
    private var lineBreakParams: LineBreakParams? = null
    /**
     * Flat list of every laid-out line across all formatted pages, in page order; onDraw walks it
     * top to bottom.
     */
    private val lineList = ArrayList<QTextLine>()
    private var pages: List<QTxtPage> = ArrayList()
    /**
     * Depends on measurement having happened, because the width comes from measuredWidth:
     * measuredWidth 300 with padding 10 and 10 gives 280.
     */
    private fun layoutText(text: String) {
        val firstLineIndent = measuredWidth - paddingLeft - paddingRight
        // Int.MAX_VALUE leaves the layout without a practical line-count cap.
        val lineCount = Int.MAX_VALUE
        lineBreakParams = LineBreakParams(
            paint, firstLineIndent, lineCount
        )

        pages = QTxtEngineSDK.formatLocalBookSimple(
            text,
            "utf-8",
            lineBreakParams!!,
            0,
            0,
            DefChapterTitleMatcher()
        )
        // Cleared before refilling so lines from an earlier layout are not drawn together with the
        // new ones.
        lineList.clear()
        pages.forEach {
            it.lineInfos.forEach {info ->
                lineList.add(info.textLine)
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        try {
            lineBreakParams?.let {
            val textColor: Int = currentTextColor
            val paddingLeft: Float = paddingLeft.toFloat()
            val paddingTop = paddingTop.toFloat()
            paint.color = textColor

            val listcount = lineList.size
            val ascent = paint.ascent()
            val lineHeight = it.lineHeight
            val lineMargin = it.letterSpacing
            // yOffset tracks the current line's top; the first line starts one lineHeight below
            // the top padding.
            var yOffset = paddingTop + lineHeight
            for (j in 0 until listcount) {
                val line = lineList[j]
                val text = line.text
                val points = line.wordPositions
                // wordPositions holds x,y pairs, so the loop fills two entries per glyph: x
                // shifted by the left padding, y set to the baseline. With paddingTop 8,
                // lineHeight 40 and ascent -30, the first line's y is 8 + 40 + 30 = 78.
                val xys = FloatArray(points.size)
                for (k in points.indices step 2) {
                    xys[k] = points[k] + paddingLeft
                    xys[k + 1] = yOffset - ascent
                }
                canvas.drawPosText(text, xys, paint)
                // The last line of a paragraph advances by the params' letterSpacing value instead
                // of by lineHeight.
                if (line.isLastInParagraph) {
                    yOffset += lineMargin
                } else {
                    yOffset += lineHeight
                }
            }
        }

        } catch (e: Exception) {
            // Any exception while drawing is logged, and the rest of the frame is skipped.
            Logger.e(TAG, "onDraw error e: ${e.message}")
        }
    }

    /**
     * A new size changes the available width, so the text is laid out again; blank text skips this
     * and keeps the old lines.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val text = this.text.toString()
        if (text.isNotBlank()) {
            layoutText(text)
        }
    }

    /**
     * Blank text skips layout and clears lineList, so nothing of the previous text is drawn.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        super.setText(text, type)
        // The superclass constructor calls setText before lineList is initialized; onSizeChanged
        // lays out later.
        if (lineList == null) return
        if (text.toString().isNotBlank()) {
            layoutText(text.toString())
        } else {
            lineList.clear()
        }
    }


}
