/*
 * Builds the chunk that places the author-word comment line (type 1003) on a chapter's last pages.
 * It only proceeds when isFilteredOut is true for the chapter, the chapter's comment total is
 * positive, and the special line history already holds a type 1001 line for the chapter. It then
 * chooses an anchor in a fixed order: an existing 1003 line is reused in place, otherwise a new
 * line replaces the last 1002 line, otherwise a new line goes after the last 1001 line.
 * commentSpacing is shared with the drawer, which subtracts it from the line height.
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

class AuthorWordCommentLineAdder(source: AuthorWordsSrcManager) : BaseAuthorWordAdder(source) {

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        lineType: Int,
        pageTextLine: List<QTextPage>?,
        specialLineHistory: SpecialLineHistory
    ): LineInfoChunk? {
        // The non-empty check also smart-casts pageTextLine to non-null for the size arithmetic
        // further down.
        if (isFilteredOut(bookId, chapterId, pageTextLine) && !pageTextLine.isNullOrEmpty()) {
            // The `!!` throws if the source has no entry for this chapter; a null comment on an
            // existing entry is allowed.
            val comment = source.getAuthorWordsSrc(chapterId)!!.comment

            // A null comment counts as a total of 0, so chapters without comments get no line.
            if ((comment?.total ?: 0) <= 0) {
                return null
            }
            // Without a recorded type 1001 line for this chapter, nothing is added.
            val lineHistory = specialLineHistory.getSpecialLines(chapterId, 1001)
            if (lineHistory.isEmpty()) {
                return null
            }
            var lastSpecialLineInfo: QTextLineInfo? = findLastLineOfType(pageTextLine, 1003)
            // An existing 1003 line is emitted again with a replace action anchored on itself, so
            // the same line is kept rather than another being added.
            if (lastSpecialLineInfo is QTextSpecialLineInfo) {
                val infoChunk = LineInfoChunk()
                lastSpecialLineInfo.insertAction = LineInfoAnchorInsertAction(
                    InsertAction.ACTION_REPLACE, 0, lastSpecialLineInfo
                )
                infoChunk.addLine(lastSpecialLineInfo)
                return infoChunk
            }
            lastSpecialLineInfo = findLastLineOfType(pageTextLine, 1002)
            if (lastSpecialLineInfo is QTextSpecialLineInfo) {
                val infoChunk = LineInfoChunk()
                val specialLineInfo =
                    createCommentLine(lastSpecialLineInfo, true)
                infoChunk.addLine(specialLineInfo)
                return infoChunk
            }
            lastSpecialLineInfo = findLastLineOfType(pageTextLine, 1001) ?: return null
            val infoChunk = LineInfoChunk()
            val specialLineInfo =
                createCommentLine(lastSpecialLineInfo, false)
            infoChunk.addLine(specialLineInfo)
            // The second-to-last page index is passed, clamped at 0: 5 pages give 3, and 1 page
            // gives 0 rather than -1.
            infoChunk.markReplace((pageTextLine.size - 2).coerceAtLeast(0))
            return infoChunk
        }
        return null
    }


    /**
     * The returned line inherits layout from anchorLine and is positioned relative to it by the
     * insert action: replace when isRelyTag is true, after it otherwise.
     */
    private fun createCommentLine(
        anchorLine: QTextLineInfo,
        isRelyTag: Boolean
    ): QTextSpecialLineInfo {
        val qTextLine = QTextLine("作家的话的评论行")

        // 92dp is the drawn area, and the extra commentSpacing is left empty because the drawer
        // subtracts it from the background height.
        qTextLine.lineHeight = 92.toDimensionInt() + commentSpacing
        qTextLine.copyFrom(anchorLine.textLine)
        val lineInfo = AuthorWordCommentLineInfo(anchorLine.chapterId, qTextLine)
        lineInfo.insertAction = LineInfoAnchorInsertAction(
            if (isRelyTag) {
                InsertAction.ACTION_REPLACE
            } else {
                InsertAction.ACTION_AFTER
            }, 0, anchorLine
        )
        return lineInfo
    }

    companion object {
        /**
         * 8dp converted once when the class loads, and read by AuthorWordCommentLineDraw too.
         */
        val commentSpacing = 8.toDimensionInt().toFloat()
    }

    /**
     * Must match the lineType that AuthorWordCommentLineInfo gives its text line.
     */
    override fun getLineType(): Int {
        return 1003
    }
}
