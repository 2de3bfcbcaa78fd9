/*
 * Connects the chapter-end line to the layer system by wrapping a ChapterEndWidgetLine and
 * creating a ChapterEndWidget for it. The view is bound again each time its layer is shown, so it
 * reflects the manager's data at display time. Binding needs a non-null bookInfo and uses the
 * chapterId that the adder sets.
 */
package com.xx.reader.read.ui.line.chapterend

import android.content.Context
import android.view.View
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.view.ChapterEndWidget
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

class ChapterEndWidgetLineInfo(
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?
) :
    XXAbsLayerLineInfo(ChapterEndWidgetLine("打赏", bookInfo, chapterOverInfoManager)) {

    private val logTag = "ChapterEndWidgetLineInfo"
    override fun getLineKind(): String {
        return "ChapterEndWidgetLineInfo"
    }

    override fun createView(context: Context): View {
        val chapterEndWidget = ChapterEndWidget(context, bookInfo)
        Logger.i(logTag, "createContentView() height:${getLineHeight()}")
        bookInfo?.let {
            chapterEndWidget.bind(it, chapterOverInfoManager, chapterId)
        }
        return chapterEndWidget
    }

    /**
     * Returns null, so this line offers no copy of itself for another text line.
     */
    override fun copyWithLine(line: QTextLine?): QTextSpecialLineInfo? {
        return null
    }

    override fun onLayerShown(page: QTextPage?, view: View?) {
        super.onLayerShown(page, view)
        if (view is ChapterEndWidget) {
            bookInfo?.let {
                view?.bind(it, chapterOverInfoManager, chapterId)
            }
        }
    }
}
