/*
 * Wraps a ChapterEndClubWidgetLine labelled 书友圈 as a layer line. The reader keeps that line's
 * fixed height free and fills it with a ChapterEndClubWidget view.
 */
package com.xx.reader.read.ui.line.club

import android.content.Context
import android.view.View
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.line.chapterend.ChapterOverInfoManager
import com.xx.reader.read.ui.view.ChapterEndClubWidget
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class ChapterEndClubWidgetLineInfo(
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?
) : XXAbsLayerLineInfo(ChapterEndClubWidgetLine("书友圈", bookInfo, chapterOverInfoManager)) {

    private val tag: String = "ChapterEndClubWidgetLineInfo"


    /**
     * Each call builds a new widget from context and bookInfo; the line height is only logged.
     */
    override fun createView(context: Context): View {
        val view = ChapterEndClubWidget(context, bookInfo)
        Logger.i(tag, "createContentView() height:$lineHeight")
        return view
    }

    override fun getLineKind(): String {
        return tag
    }

    /**
     * Always returns null rather than a copy bound to the given line.
     */
    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        return null
    }

}
