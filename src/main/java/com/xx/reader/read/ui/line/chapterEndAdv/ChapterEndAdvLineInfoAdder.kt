/*
 * Builds the chunk that places, reuses or replaces the chapter-end ad line (type 1008) on a
 * chapter's special insert pages. The chapter needs recorded lines of type 1005. The ad is shown
 * only when the manager's config allows it, the chapter is not in the recommend manager's ccidList
 * and the reader position has not moved. It prefers the ad line already on the pages, then the one
 * kept in history, and otherwise creates a new one. A newly created line is recorded in history.
 */
package com.xx.reader.read.ui.line.chapterEndAdv

import android.content.Context
import androidx.lifecycle.ViewModelProvider
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ui.ReaderActivity
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.xx.reader.read.ui.line.chapterEndRecommend.ChapterEndRecommendManager
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction

/**
 * 章末广告位行信息适配
 */
class ChapterEndAdvLineInfoAdder(
    private val context: Context,
    private val bookInfo: BookInfo?,
    private var manager: ChapterEndAdvManager,
    private var chapterEndRecommendManager: ChapterEndRecommendManager
) : BaseLineInfoAdder() {

    /**
     * Stays null unless the context is a ReaderActivity; then isLocate in shouldShowAdv is always
     * false.
     */
    private var readerViewModel: ReaderViewModel? = null

    init {
        if (context is ReaderActivity) {
            readerViewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
    }

    override fun getLineType(): Int {
        return 1008
    }

    override fun isFilteredOut(
        bookId: String?,
        chapterId: Long,
        specialInsertPageList: List<QTextPage>?
    ): Boolean {
        // Returns true for every chapter, whatever the arguments.
        return true
    }

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        paragraphIndex: Int,
        specialInsertPageList: List<QTextPage>?,
        history: SpecialLineHistory
    ): LineInfoChunk? {
        // Without any recorded line of type 1005 for this chapter, no chunk is built at all.
        val authorWordsLines =
            history.getSpecialLines(chapterId, 1005)
        if (authorWordsLines.isEmpty()) return null
        val chunk = LineInfoChunk()

        // When the ad is not shown, an empty chunk is still returned with the same replace mark.
        if (shouldShowAdv(chapterId)) {
            val lastLine =
                findLastLineOfType(specialInsertPageList, 1008) as ChapterEndAdvLineInfo?
            val historyLines =
                history.getSpecialLines(chapterId, 1008)
            val historyLine: ChapterEndAdvLineInfo? =
                if (historyLines.isNotEmpty()) {
                    val specialLineInfo = historyLines[0].specialLineInfo
                    specialLineInfo as ChapterEndAdvLineInfo?
                } else {
                    null
                }
            // Example: with no ad line on the pages but one in history, the history line is reused
            // instead of creating a new one.
            val line = lastLine ?: historyLine ?: ChapterEndAdvLineInfo(manager)
            line.chapterId = chapterId

            val firstLineInfo = specialInsertPageList?.firstOrNull()?.let {
                it.lineInfos?.firstOrNull()
            }
            if (specialInsertPageList != null && firstLineInfo != null) {
                // First placement anchors after the first line info of the first page, using the
                // last page index; with 3 pages the index is 2.
                if (lastLine == null) {
                    line.setInsertAction(
                        LineInfoAnchorInsertAction(
                            InsertAction.ACTION_AFTER,
                            specialInsertPageList.size - 1,
                            firstLineInfo
                        )
                    )

                    // Only a newly created line is recorded, so a reused history line is not added
                    // a second time.
                    if (historyLine == null) {
                        history.addSpecialLine(
                            SpecialLineHistory.AddSpecialLineInfo(
                                1008,
                                bookId,
                                chapterId,
                                line
                            )
                        )
                    }
                } else {
                    // The line here is lastLine itself, so the old entry is replaced by the same
                    // object with its chapterId updated.
                    line.setInsertAction(
                        LineInfoAnchorInsertAction(
                            InsertAction.ACTION_REPLACE,
                            specialInsertPageList.size - 1,
                            // 这个在主调排版上，是一个老的 lineInfo
                            lastLine
                        )
                    )
                }

                chunk.addLine(line)
            }
        }
        // A null page list gives index 0, and an empty list gives -1.
        chunk.markReplace((specialInsertPageList?.size ?: 1) - 1)
        return chunk

    }
    /**
     * 是否展示章末广告位
     */
    private fun shouldShowAdv(chapterId: Long): Boolean {
        manager.getBookAdConfig()?.let {
            val showSwitch = it.showControl
            // A missing time counts as 0. A missing endTime therefore makes the window close at 0,
            // so the ad never shows for a current clock.
            val startTime = it.beginTime ?: 0L
            val endTime = it.endTime ?: 0L
            val nowTime = System.currentTimeMillis()
            val inDispatchTime = startTime <= nowTime && nowTime <= endTime
            // Chapters listed for the recommend card get no ad.
            val intercept =
                chapterEndRecommendManager.ccidList.contains(chapterId)

            // Is true only after the view model is initialized and reports a changed position.
            val isLocate = readerViewModel?.let {
                it.initialized && it.hasPositionChanged()
            } ?: false

            return showSwitch && inDispatchTime && !intercept && !isLocate
        } ?: let {
            return false
        }
    }
}
