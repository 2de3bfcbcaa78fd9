/*
 * Defines the reader text line that holds space for the chapter-end club card. It has a fixed
 * height of 68dp, converted to pixels, and line type 10010.
 */
package com.xx.reader.read.ui.line.club

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ui.line.chapterend.ChapterOverInfoManager
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.reader.engine.QTextLine

class ChapterEndClubWidgetLine(
    lineText: String,
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?
) : QTextLine(lineText) {

    private val tag: String = "ChapterEndClubWidgetLine"

    init {
        lineType = 10010
        // refreshHeight is public so the adder can recompute the height when it reuses a cached
        // line.
        refreshHeight()
    }

    /**
     * 按固定高度(68dp)刷新行高
     */
    fun refreshHeight() {
        val lineH = YWCommonUtil.dpToPx(68f)
        lineHeight = lineH.toFloat()
        Logger.i(tag, "行高lineH:$lineHeight", true)
    }
}
