/*
 * Decides whether a book intro page should be added to a chapter and, when it should, builds one
 * full-screen BookIntroViewLayer, records it in the special-line history under line type 1004 and
 * returns it in a chunk. createLineInfoChunk first calls isFilteredOut and then reads the history,
 * so a chapter gets at most one intro layer per history.
 */
package com.xx.reader.read.ui.line.headpage

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.baseutil.YWDeviceUtil
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.manager.IChapterManager

class BookIntroAdder(private var reader: YWBookReader?, private var bookInfo: BookInfo?) : BaseLineInfoAdder() {

    override fun isFilteredOut(
        bookId: String?,
        chapterId: Long,
        pageList: List<QTextPage>?
    ): Boolean {
        // True only when the chapter manager reports no next chapter for this id; with a null
        // reader or manager the left side is null.
        return reader?.chapterManager?.getNextChapterId(chapterId) == IChapterManager.NO_CHAPTER_ID
    }

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        firstLineIndex: Int,
        pages: List<QTextPage>?,
        history: SpecialLineHistory
    ): LineInfoChunk? {
        // Continues only when isFilteredOut is true, that is, when the chapter has no next
        // chapter; in every other case no chunk is built.
        if (!isFilteredOut(
                bookId,
                chapterId,
                pages
            )){
            return null
        }
        // A type-1004 line already recorded for this chapter means the intro was added before, so
        // a second one is not made.
        if (history.getSpecialLines(chapterId, 1004).isNotEmpty()){
            return null
        }
        val layer = BookIntroViewLayer(
            reader,
            bookInfo
        ).apply {
            // A line height equal to the screen height makes the layer fill a whole page; it is
            // inserted as a full page before index 0.
            this.textLine.lineHeight = YWDeviceUtil.getScreenHeight().toFloat()
            this.chapterId = chapterId
            insertAction = FullPageInsertAction(InsertAction.ACTION_BEFORE,0)
        }
        // Recording the layer under the same type 1004 is what the history check above finds on
        // the next call.
        val addSpecialLineInfo = SpecialLineHistory.AddSpecialLineInfo()
        addSpecialLineInfo.bookId = bookId
        addSpecialLineInfo.chapterId = chapterId
        addSpecialLineInfo.lineType = 1004
        addSpecialLineInfo.specialLineInfo = layer
        history.addSpecialLine(addSpecialLineInfo)
        val chunk = LineInfoChunk()
        chunk.addBackLine(layer)
        chunk.markReplace(0)
        return chunk
    }

    // line type of the book intro page
    override fun getLineType(): Int {
        // Must match the 1004 used in the history entries and in BookIntroViewLayer's line type.
        return 1004
    }

}
