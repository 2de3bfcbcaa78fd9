/*
 * A reader-engine text line for the chapter-end club widget, tagged 10010 like the adder and
 * history lookups, whose height comes from YWCommonUtil.a(56f) and is set on construction.
 */
package com.xx.reader.read.ui.line.chapterend.club

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ui.line.chapterend.ChapterOverInfoManager
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.reader.engine.QTextLine

class ChapterEndClubWidgetLine(
    lineText: String,
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?,
) : QTextLine(lineText) {
    private val tag = "ChapterEndClubWidgetLine"

    init {
        a(10010)
        updateLineHeight()
    }

    /**
     * 更新行高
     */
    fun updateLineHeight() {
        a(YWCommonUtil.a(56f).toFloat())
        // The adder calls this again when it reuses a recorded line, so the height is recomputed
        // instead of keeping the value from construction.
        Logger.i(tag, "行高lineH:${f()}", true)
    }
}
