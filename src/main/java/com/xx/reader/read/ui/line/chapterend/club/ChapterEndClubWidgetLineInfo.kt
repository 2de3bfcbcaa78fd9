/*
 * Wraps a ChapterEndClubWidgetLine labelled 书友圈 as a layer line whose content view is a
 * ChapterEndClubWidget. createContentView2 builds the widget from the book info, and
 * bindContentView binds it again when an existing view is reused. Both bind the widget to the book
 * info, the chapter-over manager and the inherited k value, so each use shows current data.
 */
package com.xx.reader.read.ui.line.chapterend.club

import android.content.Context
import android.view.View

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.internal.textline.XXAbsLayerLineInfo
import com.xx.reader.read.ui.line.chapterend.ChapterOverInfoManager
import com.xx.reader.read.ui.view.ChapterEndClubWidget
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo

/**
 * @Description 章末建群组件
 */
class ChapterEndClubWidgetLineInfo(
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?
) : XXAbsLayerLineInfo(ChapterEndClubWidgetLine("书友圈", bookInfo, chapterOverInfoManager)) {

    private val tag = "ChapterEndClubWidgetLineInfo"

    override fun getLineInfoName(): String {
        return "ChapterEndClubWidgetLineInfo"
    }

    override fun createContentView2(context: Context): View {
        val widget = ChapterEndClubWidget(context, bookInfo)
        Logger.i(tag, "createContentView() height:${j()}")
        bookInfo?.let {
            // When bookInfo is null the widget is returned unbound.
            widget.bindData(it, chapterOverInfoManager, k)
        }
        return widget
    }

    override fun bindContentView(page: QTextPage?, view: View?) {
        super.bindContentView(page, view)
        // Views of any other type are left as the superclass bound them.
        if (view is ChapterEndClubWidget) {
            bookInfo?.let {
                view.bindData(it, chapterOverInfoManager, k)
            }
        }
    }

    override fun getSpecialLineInfo(line: QTextLine?): QTextSpecialLineInfo? {
        // Always returns null, whatever line is passed.
        return null
    }
}
