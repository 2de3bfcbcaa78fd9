/*
 * Defines the text line of type 1007 with a fixed height of 388 dimension units, for the
 * chapter-end recommend card.
 */
package com.xx.reader.read.ui.line.chapterEndRecommend

import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLine

class RecommendLine(lineText: String): QTextLine(lineText) {
    private val tag = "RecommendLine"

    init {
        lineType = 1007
        lineHeight = 388.toDimensionInt().toFloat()
    }
}
