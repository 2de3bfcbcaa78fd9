/*
 * Builds the chunk that places or replaces the recommend line (type 1007) on a chapter's special
 * insert pages. Like the ad adder, it needs recorded lines of type 1005 for the chapter.
 * isFilteredOut reports the chapters listed in the manager's ccidList. An existing recommend line
 * on the pages is replaced in place. Otherwise the history line, or a new one, is inserted after
 * the first line info and recorded in history if new. The chosen line then gets the chapter id and
 * a baseline of 24 dimension units.
 */
package com.xx.reader.read.ui.line.chapterEndRecommend

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.baseutil.toDimensionInt
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction
import kotlin.math.max

class RecommendLineInfoAdder(
    private val bookInfo: BookInfo?,
    private var chapterEndRecommendManager: ChapterEndRecommendManager
): BaseLineInfoAdder() {
    private val tag = "RecommendLineInfoAdder"

    override fun getLineType(): Int {
        return 1007
    }

    override fun isFilteredOut(
        bookId: String?,
        chapterId: Long,
        specialInsertPageList: List<QTextPage>?
    ): Boolean {
        // True exactly for the chapter ids from the manager's last refresh.
        return chapterEndRecommendManager.ccidList.contains(chapterId)
    }

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        paragraphIndex: Int,
        specialInsertPageList: List<QTextPage>?,
        history: SpecialLineHistory
    ): LineInfoChunk? {
        // Without any recorded line of type 1005 for this chapter, no chunk is built.
        val authorWordsLines =
            history.getSpecialLines(chapterId, 1005)
        if (authorWordsLines.isEmpty()) return null
        val chunk = LineInfoChunk()

        val historyLines =
            history.getSpecialLines(chapterId, getLineType())
        val historyLine: RecommendLineInfo? =
            if (historyLines.isNotEmpty()) {
                val specialLineInfo = historyLines[0].specialLineInfo
                specialLineInfo as RecommendLineInfo?
            } else {
                null
            }
        var targetLine: RecommendLineInfo? = null

        // A null page list returns an empty chunk and leaves every line untouched.
        specialInsertPageList?.let {
            val oldLine = findLastLineOfType(specialInsertPageList, getLineType())
            if (oldLine == null) {
                val line = historyLine ?: RecommendLineInfo(bookInfo, chapterEndRecommendManager)
                val firstLineInfo = specialInsertPageList.firstOrNull()?.let {
                    it.lineInfos?.firstOrNull()
                }
                // If the first page has no line infos, the line is neither inserted nor recorded,
                // yet it still gets the chapter id and baseline below.
                if (firstLineInfo != null) {
                    line.setInsertAction(
                        LineInfoAnchorInsertAction(
                            InsertAction.ACTION_AFTER,
                            max(specialInsertPageList.size - 1, 0),
                            firstLineInfo
                        )
                    )

                    // Only a newly created line is recorded, so history keeps the first line made
                    // for the chapter.
                    if (historyLine === null) {
                        history.addSpecialLine(
                            SpecialLineHistory.AddSpecialLineInfo(
                                getLineType(),
                                bookId,
                                chapterId,
                                line
                            )
                        )
                    }
                    chunk.addLine(line)
                }
                targetLine = line
            } else if (oldLine is RecommendLineInfo) {
                oldLine.setInsertAction(
                    LineInfoAnchorInsertAction(
                        InsertAction.ACTION_REPLACE,
                        max(specialInsertPageList.size - 1, 0),
                        // 这个在主调排版上，是一个老的 lineInfo
                        oldLine
                    )
                )
                chunk.addLine(oldLine)
                targetLine = oldLine
            }
        }
        // The cast holds because every RecommendLineInfo is built with a RecommendLine.
        targetLine?.let {
            it.chapterId = chapterId
            (it.textLine as RecommendLine).apply {
                this.baseline = 24.toDimensionInt().toFloat()
            }
        }

        return chunk
    }
}
