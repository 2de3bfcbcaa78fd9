/*
 * Builds a reply-box special line under a chapter's author words when the chapter has author-word
 * content, a comment total of zero or null, and a type-1001 line already recorded in the shared
 * SpecialLineHistory. On the first pass it anchors the box to the last qualifying line on the
 * current pages and records it in the history as type 1002. Once that record exists, later passes
 * only rebuild the box over the last type-1003 line on the pages.
 */
package com.xx.reader.read.ui.line.author

import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction

class AuthorWordReplyLineAdder(source: AuthorWordsSrcManager): BaseAuthorWordAdder(source) {

    /**
     * Wraps a new QTextLine in an AuthorWordReplyLineInfo with an anchor insert action at offset 0
     * on baseLine: ACTION_REPLACE when replaceLine is true, otherwise ACTION_AFTER.
     */
    private fun buildReplyLine(baseLine: QTextLineInfo, replaceLine: Boolean): QTextSpecialLineInfo {
        val line = QTextLine("作家的话的回复框")
        // The height is 92dp plus replyGap; AuthorWordReplyLineDraw subtracts replyGap again, so
        // that strip at the bottom of the line stays unpainted.
        line.lineHeight = replyGap + 92.toDimensionInt()
        line.copyFrom(baseLine.textLine)

        val specialLine = AuthorWordReplyLineInfo(baseLine.chapterId, line)
        val insertAction = LineInfoAnchorInsertAction(
            if (replaceLine) InsertAction.ACTION_REPLACE else InsertAction.ACTION_AFTER, 0,
            baseLine
        )

        specialLine.insertAction = insertAction

        return specialLine
    }

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        startChapterOffset: Int,
        curPage: List<QTextPage>?,
        historyInsertedSpecialLine: SpecialLineHistory
    ): LineInfoChunk? {
        // Continues only when isFilteredOut is true, which in BaseAuthorWordAdder means a real
        // chapter id with non-empty author-word content.
        if (!isFilteredOut(bookId, chapterId, curPage)) { return null }
        if (curPage.isNullOrEmpty()) { return null }
        val model = source.getAuthorWordsSrc(chapterId)!!
        // Any positive comment total stops here, so the box is built only for chapters whose total
        // is zero or missing.
        if ((model.comment?.total ?: 0) > 0) return null
        val headerLine = historyInsertedSpecialLine.getSpecialLines(chapterId, 1001)
        if (headerLine.isEmpty()) {
            return null
        }
        // An empty result means no reply line has been recorded for this chapter yet, so this is
        // the first insertion.
        val replyLine = historyInsertedSpecialLine.getSpecialLines(chapterId, 1002)
        if (replyLine.isEmpty()) {
            //找到最后一行
            val pages = curPage
            val lastLine = findLastLineMatching(pages){
                it.textLine.lineType == 1
                        || it.textLine.lineType == 1001
                        || it.textLine.lineType == 1002
                        || it.textLine.lineType == 1003
            } ?: return null
            // Replaces the anchor when it is already a 1002 or 1003 line, and inserts after it
            // when it is a type 1 or 1001 line.
            val specialLine =
                buildReplyLine(
                    lastLine,
                    lastLine.textLine.lineType == 1002
                            ||lastLine.textLine.lineType == 1003
                )
            // Recording the line as type 1002 sends later calls past this branch, to the rebuild
            // path below.
            val addInfo = SpecialLineHistory.AddSpecialLineInfo()
            addInfo.bookId = bookId
            addInfo.chapterId = chapterId
            addInfo.specialLineInfo = specialLine
            addInfo.lineType = 1002
            historyInsertedSpecialLine.addSpecialLine(addInfo)
            return LineInfoChunk().apply {
                addLine(specialLine)
                // Marks the second-to-last page, clamped at zero: with 3 pages the index is 1, and
                // with 1 page 1 - 2 = -1 becomes 0.
                markReplace((curPage.size - 2).coerceAtLeast(0))
            }
        }
        // The rebuilt line replaces this anchor. Nothing is added to the history on this path.
        val lastReplyLine = findLastLineOfType(curPage,1003)
        if (lastReplyLine !is QTextSpecialLineInfo) return null
        val specialLine = buildReplyLine(lastReplyLine,true)
        return LineInfoChunk().apply {
            addLine(specialLine)
        }
    }

    override fun getLineType(): Int {
        return 1002
    }

    companion object{
        /**
         * Shared with the drawer, which leaves this 8dp strip out of the grey background.
         */
        val replyGap = 8.toDimensionInt().toFloat()
    }
}
