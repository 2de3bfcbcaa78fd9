/*
 * Decides whether and where the chapter-end club widget line of type 10010 goes into a chapter's
 * laid-out pages. isFilteredOut asks the chapter manager from the activity's ReaderViewModel.
 * createLineInfoChunk then either reuses the line info recorded in SpecialLineHistory for the
 * chapter or builds one, anchors it after the last suitable line and records it. Any resulting
 * line info is stamped with the chapter id and given a top margin from YWCommonUtil.a(10f), and
 * the chunk marks the last page changed when the line is new or that margin moved.
 */
package com.xx.reader.read.ui.line.chapterend.club

import android.content.Context
import android.graphics.Paint

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.read.ui.ReaderViewModel
import com.xx.reader.read.ui.line.BaseLineInfoAdder
import com.xx.reader.read.ui.line.LineInfoChunk
import com.xx.reader.read.ui.line.SpecialLineHistory
import com.xx.reader.read.ui.line.chapterend.ChapterOverInfoManager
import com.ixlefen.baseutil.YWCommonUtil
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.layout.LayoutSetting
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.insert.type.LineInfoAnchorInsertAction
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.utils.log.Logger

/**
 * @Description 章末建群组件行添加器
 */
class ChapterEndClubWidgetLineInfoAdder(
    private val context: Context,
    private val bookReader: YWBookReader?,
    private val bookInfo: BookInfo?,
    private val chapterOverInfoManager: ChapterOverInfoManager?
) : BaseLineInfoAdder() {
    private val tag = "ChapterEndClubWidgetLineInfoAdder"
    /**
     * Stays null when context is not a ComponentActivity, and isFilteredOut then returns false.
     */
    private var readerViewModel: ReaderViewModel? = null

    init {
        if (context is ComponentActivity) {
            // The activity-scoped provider returns the same ReaderViewModel instance the
            // activity's other users share.
            readerViewModel = ViewModelProvider(context).get(ReaderViewModel::class.java)
        }
    }

    override fun getLineType(): Int {
        // Must match the 10010 used in the history and findLineInfo lookups below and in
        // ChapterEndClubWidgetLine.
        return 10010
    }

    override fun isFilteredOut(
        bookId: String?,
        chapterId: Long,
        pages: List<QTextPage>?
    ): Boolean {
        // The chapter is filtered out when d(chapterId) differs from IChapterManager.c. With no
        // view model or chapter manager, nothing is filtered.
        readerViewModel?.getChapterManager()?.let {
            return it.d(chapterId) != IChapterManager.c
        } ?: return false
    }

    override fun createLineInfoChunk(
        bookId: String?,
        chapterId: Long,
        changeType: Int,
        pages: List<QTextPage>?,
        history: SpecialLineHistory
    ): LineInfoChunk {
        Logger.b(tag, "addLineComponent chapterId:$chapterId")
        val chunk = LineInfoChunk()
        var chapterEndWidgetLineInfo: ChapterEndClubWidgetLineInfo? = null
        // Only the first recorded entry is reused, and its line height is recomputed through
        // updateLineHeight.
        val list = history.getSpecialLines(chapterId, 10010)
        //复用已创建的LineInfo
        if (list.isNotEmpty()) {
            chapterEndWidgetLineInfo = list[0].lineInfo as ChapterEndClubWidgetLineInfo?
            (chapterEndWidgetLineInfo?.f() as? ChapterEndClubWidgetLine)?.updateLineHeight()
        }
        //如果没有，创建一个
        if (chapterEndWidgetLineInfo == null) {
            chapterEndWidgetLineInfo = ChapterEndClubWidgetLineInfo(bookInfo, chapterOverInfoManager)
            // With null pages a new line info is not anchored, recorded or added to the chunk,
            // though it is still stamped below.
            if (pages != null) {
                //寻找作为插入锚点的行，跳过类型为1008、1007、1005的行
                val info = findLastLine(pages) { qTextPage ->
                    qTextPage.f()
                        .c() != 1008 && qTextPage.f()
                        .c() != 1007 && qTextPage.f()
                        .c() != 1005
                }
                // When findLastLine returns null, nothing is anchored, recorded or added.
                if (info != null) {
                    val refLayer = info.f()
                    // If the anchor's p() equals IChapterManager.c, the else branch runs instead
                    // and only passes LayoutSetting.c of the current draw paint to the anchor's
                    // line.
                    if (info.p() != IChapterManager.c) {
                        // InsertAction.d is used when the anchor is a type-1 line containing 本章完
                        // or an existing 10010 line, and InsertAction.b otherwise. For example, a
                        // type-1 line reading 本章完 picks d, while a plain type-1 text line picks b.
                        val isChapterEnd = info.f().c() == 1
                                && info.f().d().contains("本章完")
                        val isChapterEndWidget = info.f()
                            .c() == 10010

                        // The page index is the last page, clamped so an empty list gives 0 rather
                        // than -1.
                        chapterEndWidgetLineInfo.a(
                            LineInfoAnchorInsertAction(
                                if (!isChapterEnd && !isChapterEndWidget) {
                                    InsertAction.b
                                } else {
                                    InsertAction.d
                                },
                                (pages.size - 1).coerceAtLeast(0),
                                info
                            )
                        )
                        //新增记录
                        val addAction = SpecialLineHistory.AddSpecialLineInfo()
                        // If bookInfo is null, toString on the nullable id stores the text "null".
                        addAction.bookId = bookInfo?.id.toString()
                        addAction.chapterId = chapterId
                        addAction.lineType = chapterEndWidgetLineInfo.f().c()
                        addAction.lineInfo = chapterEndWidgetLineInfo
                        // This record is what makes the next call for this chapter take the reuse
                        // branch instead of building another line.
                        history.addSpecialLine(addAction)
                        //组装返回
                        chunk.addLineInfo(chapterEndWidgetLineInfo)
                        //有新增变化
                        chunk.setChangedPageIndex((pages.size - 1).coerceAtLeast(0))

                        Logger.a(tag, "create chapterEndWidgetLineInfo success $chapterId")
                    } else {
                        val paint = DrawStateManager.a().d() as Paint
                        refLayer.a(LayoutSetting.c(paint))
                    }
                }
            }
        } else {
            if (pages != null) {
                // When reusing, the chunk gets a line only if findLineInfo finds a
                // ChapterEndClubWidgetLineInfo in the pages. No changed page is set here unless
                // the margin check below sets one.
                val lineInfo = findLineInfo(pages, 10010)

                if (lineInfo is ChapterEndClubWidgetLineInfo) {
                    chapterEndWidgetLineInfo = lineInfo
                    lineInfo.a(
                        LineInfoAnchorInsertAction(
                            InsertAction.d,
                            (pages.size - 1).coerceAtLeast(0),
                            lineInfo
                        )
                    )

                    chunk.addLineInfo(lineInfo)
                }
            }
        }
        chapterEndWidgetLineInfo?.let {
            it.a(chapterId)
            val mQTextSpecialLineInfo = chapterEndWidgetLineInfo!!.f()
                    as ChapterEndClubWidgetLine
            val oldMarginTop = mQTextSpecialLineInfo.k()
            mQTextSpecialLineInfo.e(YWCommonUtil.a(10f))
            // Only a real change of k() marks a page changed. With null pages the index is 0 - 1,
            // clamped to 0.
            if (oldMarginTop != mQTextSpecialLineInfo.k()) {
                chunk.setChangedPageIndex(((pages?.size ?: 0) - 1).coerceAtLeast(0))
            }
            Logger.a(
                tag,
                "addLineComponent success $chapterId,marginTop:${mQTextSpecialLineInfo.k()}"
            )
        }
        return chunk
    }
}
