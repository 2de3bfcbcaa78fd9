/*
 * Places the chapter-end club card (line type 10010) into a chapter's newly laid-out pages.
 * isFilteredOut uses the ReaderViewModel's chapter manager, which init fetches only when the
 * context is a ComponentActivity. createLineInfoChunk then either reuses the card stored in
 * SpecialLineHistory for the chapter or builds a new one. A new card is anchored to the last
 * qualifying line of the pages and recorded in history, so a later relayout of the same chapter
 * takes the reuse path.
 */
package com.xx.reader.read.ui.line.club

import android.content.Context
import android.graphics.Paint
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.xx.reader.read.ui.line.chapterend.ChapterOverInfoManager
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.utils.log.Logger

/***
 *  章末书友圈卡片
 * */
class ChapterEndClubWidgetLineInfoAdder(
    private val context: Context,
    private val bookReader: YWBookReader?,
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?
) : BaseLineInfoAdder() {
    private val tag: String = "ChapterEndClubWidgetLineInfoAdder"
    private var readerViewModel: ReaderViewModel? = null

    /**
     * Without a ComponentActivity context, readerViewModel stays null and isFilteredOut never
     * filters.
     */
    init {
        if (context is ComponentActivity) {
            readerViewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
    }


    override fun isFilteredOut(
        lineKey: String?,
        chapterId: Long,
        bottomNewPages: List<QTextPage>?
    ): Boolean {
        // Returns true, hiding the card, only when a chapter manager is available and reports a
        // previous chapter. For example, any id other than NO_CHAPTER_ID sets isShow to 0.
        // Otherwise isShow stays 1 and the card is kept.
        var isShow = 1
        if (readerViewModel != null && readerViewModel!!.textChapterManager!=null) {
            val chapterManager = readerViewModel!!.textChapterManager!!
            val previousChapterId = chapterManager.getPreviousChapterId(chapterId)
            if (previousChapterId != IChapterManager.NO_CHAPTER_ID) {
                isShow = 0
            }
        }
        return isShow==0
    }

    override fun createLineInfoChunk(
        lineKey: String?,
        chapterId: Long,
        index: Int,
        bottomNewPages: List<QTextPage>?,
        specialLineHistory: SpecialLineHistory
    ): LineInfoChunk {
        Logger.info(tag, "addLineComponent chapterId:$chapterId")
        val result = LineInfoChunk()
        //1.使用old数据
        val oldLineHistorys = specialLineHistory.getSpecialLines(chapterId, 10010)
        val haveOldHeightLine = !oldLineHistorys.isEmpty()
        var resetCard: ChapterEndClubWidgetLineInfo? = null
        if (haveOldHeightLine) {//如果有旧数据
            // Only the first entry is used. The cast requires type 10010 entries to be
            // ChapterEndClubWidgetLineInfo. A null entry leaves resetCard null and falls through
            // to building a new card.
            val specialLine = oldLineHistorys[0]
            resetCard = specialLine.specialLineInfo as ChapterEndClubWidgetLineInfo?
            val resetCardLine = resetCard?.textLine
            if (resetCardLine is ChapterEndClubWidgetLine) {
                //刷新行高
                resetCardLine.refreshHeight()
            }
        }
        //2.在bottomNewPages末尾插入书友圈卡片
        if (resetCard == null) {
            val chapterEndWidgetLineInfo =
                ChapterEndClubWidgetLineInfo(bookInfo, chapterOverInfoManager)
            resetCard = chapterEndWidgetLineInfo
            if (bottomNewPages != null) {
                //2.1找到末尾行（跳过1008、1007、1005类型的行）
                val lastLine =
                    findLastLineMatching(bottomNewPages) {
                        it.textLine.lineType != 1008
                                && it.textLine.lineType != 1007
                                && it.textLine.lineType != 1005
                    }
                if (lastLine != null) {
                    val bookEndLine = lastLine.textLine
                    // A last line with no chapter id gets no card; only its height is reset below,
                    // and the chunk stays empty.
                    if (lastLine.chapterId != IChapterManager.NO_CHAPTER_ID) {
                        // Only type 1 lines are checked for the 本章完 prefix.
                        val isLastChapterEndContent =
                            if (lastLine.textLine.lineType == 1) {
                                lastLine.textLine.text.startsWith("本章完")
                            } else {
                                false
                            }

                        val isLastChapterEndCard =
                            lastLine.textLine.lineType == 10010
                        //末尾是“本章完”或已有卡片时替换，否则插入其后
                        chapterEndWidgetLineInfo.setInsertAction(
                            LineInfoAnchorInsertAction(
                                (if (isLastChapterEndContent || isLastChapterEndCard) InsertAction.ACTION_REPLACE else InsertAction.ACTION_AFTER),
                                (bottomNewPages.size - 1).coerceAtLeast(0),
                                lastLine
                            )
                        )
                        //2.3添加到历史记录
                        val historyInfo = SpecialLineHistory.AddSpecialLineInfo()
                        // The history entry is keyed by chapterId and by the card line's own type,
                        // 10010 from ChapterEndClubWidgetLine. bookId is the string form of
                        // bookInfo's id.
                        historyInfo.bookId = bookInfo?.id.toString()
                        historyInfo.chapterId = chapterId
                        historyInfo.lineType = resetCard.textLine.lineType
                        historyInfo.specialLineInfo = chapterEndWidgetLineInfo
                        specialLineHistory.addSpecialLine(historyInfo)
                        result.addLine(chapterEndWidgetLineInfo)
                        // The anchor page index is size - 1, coerced so an empty page list gives 0
                        // instead of -1. The same index is marked for replacement.
                        result.markReplace((bottomNewPages.size - 1).coerceAtLeast(0))
                        Logger.debug(tag, "create chapterEndWidgetLineInfo success $chapterId")
                    } else {
                        //按当前字号重设末尾行行高
                        val paint = Paint()
                        // Height is measured through LayoutSetting.getLineHeight with a Paint
                        // whose text size comes from ReadSettingHolder.pendingIndex.
                        paint.textSize = ReadSettingHolder.pendingIndex.toFloat()
                        bookEndLine.lineHeight = LayoutSetting.getLineHeight(paint)
                    }
                }
            }
        } else if (bottomNewPages != null) {
            //1.3在bottomNewPages末尾寻找旧数据
            val specialLineInfo =
                findLastLineOfType(pages = bottomNewPages, lineType = 10010)
            // On the reuse path, the card is re-anchored only if a type 10010 line from
            // findLastLineOfType is this class, and it then replaces itself. Here no history entry
            // is added and no page is marked. With null pages the chunk stays empty.
            if (specialLineInfo is ChapterEndClubWidgetLineInfo) {
                specialLineInfo.setInsertAction(
                    LineInfoAnchorInsertAction(
                        InsertAction.ACTION_REPLACE,
                        (bottomNewPages.size - 1).coerceAtLeast(0),
                        specialLineInfo
                    )
                )
                resetCard = specialLineInfo
                result.addLine(specialLineInfo)
            }
        }


        // Both branches leave resetCard non-null, so the reused or new card always gets this
        // chapter id, even when it was not added to the chunk.
        resetCard.chapterId = chapterId
        return result
    }

    override fun getLineType(): Int {
        return 10010
    }
}
