/*
 * Builds a fixed-size text line for a role golden-sentence audio entry, with line type 1009. It
 * starts at 48 units high and then shifts its baseline and adds height according to the configured
 * line-spacing multiplier.
 */
package com.xx.reader.read.ui.line.goldenSentence

import android.graphics.Paint
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.internal.ReadConfigAdapter
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.layout.LayoutSetting

class GoldenSentenceLine(lineText: String, private val readConfigAdapter: ReadConfigAdapter) :
    QTextLine(lineText) {
    private val tag = "GoldenSentenceLine"

    init {
        lineType = 1009
        lineHeight = 48.toDimensionInt().toFloat()
        // Must run after lineHeight is set, because applyLayout adds to it.
        applyLayout()
    }

    /**
     * 按行距倍数调整基线和行高
     */
    private fun applyLayout() {
        val paint = Paint().apply {
            textSize = ReadSettingHolder.pendingIndex.toFloat()
        }
        val textHeight = LayoutSetting.getTextHeight(paint)

        // Example: multiplier 1.5 and textHeight 40 give a gap of 20, so the baseline becomes
        // dpToPxFloat(-10) and lineHeight grows by dpToPx(20).
        val singleLineGap = (readConfigAdapter.layoutMultiplier.lineSpacingMultiplier
                * textHeight) - textHeight
        baseline =
            YWCommonUtil.dpToPxFloat(10 - singleLineGap)
        lineHeight += YWCommonUtil.dpToPx(singleLineGap)
    }
}
