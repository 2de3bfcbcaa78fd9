/*
 * Inserts the special lines built by the adders in LineInfoAdderStorage into a chapter's pages.
 * interceptPages does this while the engine formats the chapter, and insertPostLines does it later
 * into pages already laid out. Each pass asks each adder whether it applies and, if so, for a
 * LineInfoChunk, and every adder gets the same SpecialLineHistory. The setters pass book data and
 * the reader into the storage and its managers. They must run before the first pass, because the
 * storage builds its adders once, with the book info and reader it holds at that moment.
 */
package com.xx.reader.read.ui.line

import android.content.Context

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookAdConfigBean
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookRolesInfo
import com.xx.reader.api.bean.ChapterEndRecommendInfo
import com.xx.reader.api.bean.ChapterOverInfo
import com.xx.reader.api.bean.role.InteractiveCommentBean
import com.xx.reader.read.internal.ReadConfigAdapter
import com.xx.reader.read.internal.XXTxtChapterManager
import com.xx.reader.read.internal.fileparse.authorwords.AuthorWordsSrcManager
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.framework.YWBookReader
import com.ixlefen.reader.framework.callback.ILineInserter
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.formatter.ContentBuffHolder
import com.ixlefen.reader.framework.formatter.ContentConfig
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil

class ChapterFormatInterceptor(
    private val context: Context,
    authorWordsSrcManager: AuthorWordsSrcManager,
    private val readConfigAdapter: ReadConfigAdapter,
    private val chapterManager: XXTxtChapterManager
) : IPageFormatInterceptor {

    private var bookInfo: BookInfo? = null
    private var bookReader: YWBookReader? = null
    private var chapterOverInfo: ChapterOverInfo? = null
    private var bookRolesInfo: BookRolesInfo? = null
    private var chapterOverEnabled = false
    private var chapterEndRecommendInfo: ChapterEndRecommendInfo? = null
    private var bookAdConfig: BookAdConfigBean? = null
    private var interactiveCommentBean: InteractiveCommentBean? = null

    private val lineInfoAdderStorage =
        LineInfoAdderStorage(
            context,
            authorWordsSrcManager,
            readConfigAdapter,
            chapterManager = chapterManager
        )
    /**
     * Created on first access, then shared by both insertion paths. Whatever adders record during
     * formatting is still there for insertPostLines until the next interceptPages for that
     * chapter.
     */
    private val specialLineHistoryLazy = lazy { SpecialLineHistory() }
    private val specialLineHistory: SpecialLineHistory
        get() = specialLineHistoryLazy.value

    override fun interceptPages(
        pages: List<QTextPage>?,
        bookId: String?,
        chapterId: Long,
        lineInsert: ILineInserter
    ) {
        // Clears this chapter's records before the adders run again, so a re-layout does not see
        // entries from the previous pass.
        specialLineHistory.removeSpecialLines(chapterId)
        insertLines(pages, bookId, chapterId, lineInsert, "前插")
    }

    /**
     * Adders are consulted in storage order, always with position 0. An adder contributes only
     * when isFilteredOut returns true and the chunk is non-null. Replace chunks go in at once,
     * line by line, back lines before front lines. All other chunks are queued and passed in one
     * insertLines call after every adder has run. For non-replace adders A then B, the batch is
     * A.back, A.front, B.back, B.front.
     */
    private fun insertLines(
        pages: List<QTextPage>?,
        bookId: String?,
        chapterId: Long,
        lineInsert: ILineInserter,
        tag: String
    ) {
        // Null or empty pages consult no adder.
        if (pages == null || pages.isEmpty()) {
            return
        }

        val delayLines = mutableListOf<QTextSpecialLineInfo>()

        lineInfoAdderStorage.getLineInfoAdders().forEach {
            if (it.isFilteredOut(bookId, chapterId, pages)) {
                val lineInfoChunk = it.createLineInfoChunk(bookId, chapterId, 0, pages, specialLineHistory)
                if (lineInfoChunk != null) {
                    if (lineInfoChunk.isReplace()) {
                        lineInfoChunk.backLines.forEach {
                            logSpecialLine(it, tag)
                            lineInsert.insertLine(it)
                        }
                        lineInfoChunk.frontLines.forEach {
                            logSpecialLine(it, tag)
                            lineInsert.insertLine(it)
                        }
                    } else {
                        delayLines.addAll(lineInfoChunk.backLines)
                        delayLines.addAll(lineInfoChunk.frontLines)
                    }
                }
            }
        }

        if (delayLines.isNotEmpty()) {
            delayLines.forEach {
                logSpecialLine(it, "延时$tag")
            }
            lineInsert.insertLines(delayLines)
        }
    }

    /**
     * Inserts lines only from adders whose getLineType is in lineType. For example, (cid, 3, 5)
     * keeps only adders reporting 3 or 5. There is no replace handling and the history is not
     * cleared. Front lines precede back lines, and all lines reach readController.insertLines in
     * one call.
     */
    fun insertPostLines(chapterId: Long, vararg lineType: Int) {
        if (lineType.isEmpty()) {
            return
        }

        // If the current page belongs to another chapter, the first page info of chapterId is used
        // instead. With no current page or no reader, nothing is inserted.
        var readPageInfo = bookReader?.viewController?.currentPageInfo
        if (readPageInfo != null && readPageInfo.chapterId != chapterId) {
            val list = bookReader?.viewController?.getPageInfoList(chapterId)
            readPageInfo = list?.first()
        }
        val pageInfo = readPageInfo ?: return
        val bookId = pageInfo.bookInfo.bookId
        val cid = pageInfo.chapterId
        val pages = bookReader?.viewController?.getPageInfoList(cid) ?: return

        val p = PageInfoUtil.getRenderPages(pages)
        // 筛选
        val filteredLineInfoAdderList = mutableListOf<ILineInfoAdder>()
        lineInfoAdderStorage.getLineInfoAdders().forEach {
            if (lineType.contains(it.getLineType())) {
                filteredLineInfoAdderList.add(it)
            }
        }

        val addLineList = mutableListOf<QTextSpecialLineInfo>()
        filteredLineInfoAdderList.forEach {
            if (it.isFilteredOut(bookId, cid, p)) {
                val lineInfoChunk = it.createLineInfoChunk(bookId, cid, 0, p, specialLineHistory)
                if (lineInfoChunk != null) {
                    // Only the first line of each list is logged, but the whole list is queued.
                    if (lineInfoChunk.frontLines.isNotEmpty()) {
                        logSpecialLine(lineInfoChunk.frontLines.first(), "后插")
                        addLineList.addAll(lineInfoChunk.frontLines)
                    }
                    if (lineInfoChunk.backLines.isNotEmpty()) {
                        logSpecialLine(lineInfoChunk.backLines.first(), "后插")
                        addLineList.addAll(lineInfoChunk.backLines)
                    }
                }
            }
        }

        if (addLineList.isNotEmpty()) {
            bookReader?.readController?.insertLines(cid, addLineList)
        }
    }

    /**
     * Null lines are skipped; otherwise the kind, the tag and the height go to the debug log.
     */
    private fun logSpecialLine(lineInfo: QTextSpecialLineInfo?, type: String) {
        lineInfo ?: return

        Logger.d(
            "ChapterFormatInterceptor",
            "${lineInfo.getLineKind()}-${type}：${lineInfo.getLineKind()} - ${lineInfo.getHeight()}"
        )
    }

    /**
     * The release and content-buffer callbacks do nothing, and getContentConfig always returns
     * null.
     */
    override fun onRelease(chapterId: String?) {
        // 不实现
    }

    override fun onContentBuffReady(bookId: String?, chapterId: Long, holder: ContentBuffHolder?) {
        // 不实现
    }

    override fun getContentConfig(): ContentConfig? {
        // 不实现
        return null
    }

    override fun needLayoutPages(): Boolean {
        return super.needLayoutPages()
    }

    override fun needCachePages(): Boolean {
        return true
    }

    /**
     * Also makes the chapter-over and interactive-comment managers load data keyed by
     * bookInfo?.id, which may be null. Adders that already exist keep the book info they were
     * built with.
     */
    fun setBookInfo(bookInfo: BookInfo?) {
        lineInfoAdderStorage.setBookInfo(bookInfo)
        lineInfoAdderStorage.chapterOverInfoManager.loadFromConfig(bookInfo?.id)
        lineInfoAdderStorage.interactiveCommentManager.loadBeans(bookInfo?.id)
        this.bookInfo = bookInfo
    }

    /**
     * Adders that already exist keep their old reader, but insertPostLines reads this field on
     * every call.
     */
    fun setBookReader(bookReader: YWBookReader?) {
        lineInfoAdderStorage.setBookReader(bookReader)
        this.bookReader = bookReader
    }

    /**
     * This and the following setters pass their value to the storage manager that the matching
     * adders share, then store it in this class.
     */
    fun setBookRolesInfo(info: BookRolesInfo?) {
        lineInfoAdderStorage.chapterOverInfoManager.setRoleInfo(info)
        this.bookRolesInfo = info
    }

    fun setBookAdConfig(adConfig: BookAdConfigBean?) {
        lineInfoAdderStorage.chapterEndAdvManager.setBookAdConfig(adConfig)
        this.bookAdConfig = adConfig
    }

    fun setChapterEndRecommendInfo(info: ChapterEndRecommendInfo?) {
        lineInfoAdderStorage.chapterEndRecommendManager.refresh(info)
        this.chapterEndRecommendInfo = info
    }

    fun setChapterOverInfo(info: ChapterOverInfo?) {
        lineInfoAdderStorage.chapterOverInfoManager.setOverInfo(info)
        this.chapterOverInfo = info
    }

    fun setInteractiveCommentBean(bean: InteractiveCommentBean?) {
        lineInfoAdderStorage.interactiveCommentManager.saveBean(bean)
        this.interactiveCommentBean = bean
    }

    fun setChapterOverEnabled(enabled: Boolean) {
        lineInfoAdderStorage.chapterOverInfoManager.setDirty(enabled)
        this.chapterOverEnabled = enabled
    }

    companion object
}
