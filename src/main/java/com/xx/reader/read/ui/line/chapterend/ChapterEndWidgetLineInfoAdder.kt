/*
 * Decides whether a chapter gets the chapter-end widget line, and builds the chunk that places it
 * on the chapter's last page. isFilteredOut gates the work on shelf and reward or vote state.
 * createLineInfoChunk then either reuses the line recorded in SpecialLineHistory for the chapter,
 * or creates one, anchors it to the last eligible line and records it. Both paths stamp the
 * chapter id on the line info.
 */
package com.xx.reader.read.ui.line.chapterend

import android.graphics.Paint
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.read.ReadSettingHolder
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.ixlefen.component.router.YWRouter
import com.ixlefen.reader.engine.QTextLineInfo
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.utils.log.Logger
import kotlin.math.max

class ChapterEndWidgetLineInfoAdder(
    private val reader: YWBookReader?,
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?
) : BaseLineInfoAdder() {
    private val logTag = "ChapterEndWidgetLineInfoAdder"

    override fun isFilteredOut(
        readerKey: String?,
        chapterId: Long,
        pages: List<QTextPage>?
    ): Boolean {
        //判断是否加入书架
        val isInBookShelf =
            YWRouter.getProvider(IBookshelfApi::class.java)
                ?.isBookOnShelf(bookInfo?.id.toString()) == true

        val chapterOverInfo = chapterOverInfoManager?.getOverInfo()

        //判断是否展示打赏
        val showReward = chapterOverInfo?.rewardRecord?.canReward ?: false
        //判断是否展示月票
        val showMonthTicket = chapterOverInfo?.mTicketInfo?.isVote ?: false

        // True means the widget is skipped: it is added only for a shelved book where neither
        // reward nor monthly vote applies. For example, a shelved book with canReward false and
        // isVote false gives false, while a book not on the shelf gives true whatever the flags.
        return !isInBookShelf || showReward || showMonthTicket
    }


    override fun createLineInfoChunk(
        readerKey: String?,
        chapterId: Long,
        chapterIndex: Int,
        pages: List<QTextPage>?,
        history: SpecialLineHistory
    ): LineInfoChunk {
        Logger.info(logTag, "addLineComponent chapterId:${chapterId}")
        val chunk = LineInfoChunk()
        val specialLines = history.getSpecialLines(chapterId, 1005)
        var lineInfo: QTextLineInfo? = null
        // A recorded line is reused rather than rebuilt, but its height is recomputed because
        // shelf, dirty, role and reward state may have changed since it was stored.
        if (!specialLines.isNullOrEmpty()) {
            lineInfo = specialLines[0].specialLineInfo as ChapterEndWidgetLineInfo?
            lineInfo?.let {
                val textLine = it.textLine
                if (textLine is ChapterEndWidgetLine) {
                    textLine.refreshHeight()
                }
            }
        }
        if (lineInfo == null) {
            lineInfo = ChapterEndWidgetLineInfo(bookInfo, chapterOverInfoManager)
            pages?.run {
                //尝试找出本页最后，一个有效行作为插入锚点
                //添加新的插入绘制
                val lastChapterEndLine =
                    findLastLineMatching(this) { qTextLineInfo ->
                        qTextLineInfo.textLine.lineType != 1008
                                && qTextLineInfo.textLine.lineType != 1007
                    }
                lastChapterEndLine?.run {
                    val textLine = getTextLine()
                    val lastLineSpecialChapterId = getChapterId()
                    // Only a line that belongs to a real chapter can anchor the insert. Otherwise
                    // nothing reaches the chunk or history, so the next call tries to create the
                    // line again.
                    if (lastLineSpecialChapterId != IChapterManager.NO_CHAPTER_ID) {
                        // A type 1 line containing that text, or an earlier type 1005 widget line,
                        // is replaced; for any other anchor, the widget goes after it.
                        val isLastChapterEnd =
                            textLine.lineType == 1 && textLine.text.contains(
                                "本章完"
                            )
                        val isLastGo =
                            textLine.lineType == 1005


                        lineInfo.insertAction = LineInfoAnchorInsertAction(
                            (if (isLastChapterEnd || isLastGo) InsertAction.ACTION_REPLACE else InsertAction.ACTION_AFTER),
                            max(pages.size - 1, 0),
                            this
                        )

                        val addSpecialLine =
                            SpecialLineHistory.AddSpecialLineInfo().apply {
                                bookId = bookInfo?.id.toString()
                                this.chapterId = chapterId
                                lineType = lineInfo.textLine.lineType
                                specialLineInfo = lineInfo
                            }
                        // Recording the line lets the next layout of this chapter find it in
                        // history and take the reuse path.
                        history.addSpecialLine(addSpecialLine)
                        chunk.addLine(lineInfo)
                        chunk.markReplace(max(0, pages.size - 1))
                        Logger.debug("LineAdder", "create chapterEndWidgetLineInfo success $chapterId")
                    } else {
                        // With no valid chapter id, the anchor line's height is reset to the
                        // layout height of a paint whose text size is
                        // ReadSettingHolder.pendingIndex.
                        val lineInfoPaint = Paint()
                        lineInfoPaint.textSize = ReadSettingHolder.pendingIndex.toFloat()
                        textLine.lineHeight = LayoutSetting.getLineHeight(lineInfoPaint)

                    }
                }
            }
        } else {
            // 更新composite
            pages?.let {
                val replaceIndex = max(it.size - 1, 0)
                // The widget is looked up in the current pages by type. If pages is null or the
                // line found is not a ChapterEndWidgetLineInfo, the chunk stays empty.
                val chapterEndWidgetLineInfo =
                    findLastLineOfType(it, 1005)

                if (chapterEndWidgetLineInfo is ChapterEndWidgetLineInfo) {
                    chapterEndWidgetLineInfo.insertAction =
                        LineInfoAnchorInsertAction(
                            InsertAction.ACTION_REPLACE,
                            replaceIndex,
                            chapterEndWidgetLineInfo
                        )
                    chunk.addLine(chapterEndWidgetLineInfo)
                    lineInfo = chapterEndWidgetLineInfo
                }
            }


        }

        (lineInfo as ChapterEndWidgetLineInfo).setChapterId(chapterId)

        return chunk
    }

    override fun getLineType(): Int {
        return 1005
    }

}
