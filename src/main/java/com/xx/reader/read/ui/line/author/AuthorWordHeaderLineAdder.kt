/*
 * Adds the author header line (type 1000) at most once per chapter. It runs only when
 * isFilteredOut is true, no type 1000 line is recorded for the chapter, and the last page has a
 * last line. The header copies that line's layout, is anchored to it, and is then recorded in
 * SpecialLineHistory, so later calls for the same chapter return null.
 */
package com.xx.reader.read.ui.line.author

import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextLine
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction

class AuthorWordHeaderLineAdder(source: AuthorWordsSrcManager) : BaseAuthorWordAdder(source) {

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        lineType: Int,
        pageTextLine: List<QTextPage>?,
        specialLineHistory: SpecialLineHistory
    ): LineInfoChunk? {

        if (!isFilteredOut(bookId, chapterId, pageTextLine)) {
            return null
        }

        val lineHistory =
            specialLineHistory.getSpecialLines(chapterId, 1000)
        if (lineHistory.isNotEmpty()) {
            return null
        }

        val lastLine = pageTextLine?.lastOrNull()?.lineInfos?.lastOrNull() ?: return null
        val headerTextLine = QTextLine("作家头像")
        headerTextLine.lineType = 1000
        headerTextLine.lineHeight = 48.toDimensionInt().toFloat()
        // The 8dp baseline is set after copyFrom, so it overrides any baseline copied from the
        // anchor line.
        lastLine.textLine?.let { headerTextLine.copyFrom(it) }
        headerTextLine.baseline = 8.toDimensionInt().toFloat()
        val specialLineInfo = AuthorWordHeaderLineInfo(chapterId, headerTextLine)

        // The header replaces the anchor only when it is type 1 and lacks the marker text. Any
        // other anchor keeps its place and the header goes after it.
        val isRelyTag =
            lastLine.textLine.lineType == 1 && !lastLine.textLine.text.contains("本章完")

        specialLineInfo.insertAction = LineInfoAnchorInsertAction(
            if (isRelyTag) InsertAction.ACTION_REPLACE else InsertAction.ACTION_AFTER,
            (pageTextLine.size - 2).coerceAtLeast(0),
            lastLine
        )
        val addSpecialLineInfo = SpecialLineHistory.AddSpecialLineInfo()
        addSpecialLineInfo.bookId = bookId
        addSpecialLineInfo.chapterId = chapterId
        addSpecialLineInfo.specialLineInfo = specialLineInfo
        addSpecialLineInfo.lineType = 1000
        // Recording happens before returning, which makes the isNotEmpty check above stop any
        // second header for this chapter.
        specialLineHistory.addSpecialLine(addSpecialLineInfo)

        val chunk = LineInfoChunk()
        chunk.addLine(specialLineInfo)
        chunk.markReplace((pageTextLine.size - 2).coerceAtLeast(0))
        return chunk
    }


    override fun getLineType(): Int {
        return 1000
    }
}
