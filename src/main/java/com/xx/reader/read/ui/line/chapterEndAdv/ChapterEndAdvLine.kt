/*
 * Defines the text line of type 1008 with a fixed height of 56 dimension units, used as the ad
 * slot's place in the page layout.
 */
package com.xx.reader.read.ui.line.chapterEndAdv

import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLine

class ChapterEndAdvLine : QTextLine("章节尾页广告位") {
    private val tag = "ChapterEndAdvLine"

    init {
        lineType = 1008
        lineHeight = 56.toDimensionInt().toFloat()
    }
}
