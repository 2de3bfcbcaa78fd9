/*
 * Adds a full-page book-end line (type 1006) after the last newly laid-out page of a chapter.
 * isFilteredOut decides per chapter. createLineInfoChunk builds a BookEndPageLineInfo and sizes it
 * to the activity's content view. It anchors the line with a full-page insert action, records it
 * in SpecialLineHistory and returns it as the chunk's back line with page 0 marked for
 * replacement.
 */
package com.xx.reader.read.ui.line.endpage

import android.app.Activity
import android.content.Context
import android.view.View
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.manager.IChapterManager

//书末页面
class BookEndPageAdder(private val context: Context, private val bookReader: YWBookReader?, private var bookInfo: BookInfo?):BaseLineInfoAdder() {
    override fun getLineType(): Int {
        return 1006
    }

    override fun isFilteredOut(
        lineKey: String?,
        chapterId: Long,
        bottomNewPages: List<QTextPage>?
    ): Boolean {
        val chapterManager = bookReader?.chapterManager
        // This is the opposite of the club card rule: it returns true, skipping the end page, when
        // the chapter has no previous chapter. With no chapter manager, nothing is filtered.
        return chapterManager != null && chapterManager.getPreviousChapterId(chapterId) == IChapterManager.NO_CHAPTER_ID

    }


    override fun createLineInfoChunk(
        lineKey: String?,
        chapterId: Long,
        index: Int,
        bottomNewPages: List<QTextPage>?,
        specialLineHistory: SpecialLineHistory
    ): LineInfoChunk? {
        val activity = context as? Activity
        val rootView = activity?.findViewById<View>(android.R.id.content)
        val bookEndLine = BookEndPageLineInfo(bookInfo, bookReader)
        //末页行高取内容区高度
        val lineHeight = rootView?.height?.toFloat() ?: 0f
        bookEndLine.textLine.setLineHeight(lineHeight)
        bookEndLine.chapterId = chapterId
        // Null pages give position 0; an empty list gives -1.
        val position = (bottomNewPages?.size ?: 1) - 1
        bookEndLine.setInsertAction(
            FullPageInsertAction(
                InsertAction.ACTION_AFTER,
                position
            )
        )
        val historyInfo = SpecialLineHistory.AddSpecialLineInfo()
        historyInfo.lineType = 1006
        historyInfo.chapterId = chapterId
        historyInfo.specialLineInfo = bookEndLine
        // Unlike the club card, bookId here is the lineKey.
        historyInfo.bookId = lineKey
        specialLineHistory.addSpecialLine(historyInfo)
        val result = LineInfoChunk()
        result.addBackLine(bookEndLine)
        result.markReplace(0)
        return result
    }
}
