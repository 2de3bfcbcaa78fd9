/*
 * Connects an EPUB content provider to the reader view: it starts chapter loads, turns the results
 * into buffered pages, and finds where a saved reading position falls within them. A position
 * stored in savedPosition, for example by onPositionUpdated, is used up by notifyPagesLoaded or
 * notifyChapterPagesReady once the matching chapter's pages arrive. findPageLocation maps that
 * position to a page index and a line y offset. Loading, failure and interceptor-inserted pages
 * are wrapped as SpecialReadPageInfo with zeroed ranges, so they sit at the start of their
 * chapter. pageCache is shared by the load, reformat and remove paths.
 */
package com.ixlefen.reader.framework.controller

import android.text.TextUtils
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.engine.epublib.QEPubPage
import com.ixlefen.reader.engine.epublib.QEpubPageExInfo
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider
import com.ixlefen.reader.engine.fileparse.ISource
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.remove.RemoveAction
import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.callback.IChapterLoadCallback
import com.ixlefen.reader.framework.callback.ILineInserter
import com.ixlefen.reader.framework.callback.ILineModifiedListener
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.contract.IReaderContract
import com.ixlefen.reader.framework.controller.buff.BuffState
import com.ixlefen.reader.framework.controller.para.IParaEndSignature
import com.ixlefen.reader.framework.coroutines.YWReaderScope
import com.ixlefen.reader.framework.coroutines.ioContext
import com.ixlefen.reader.framework.entity.ChapterItem
import com.ixlefen.reader.framework.entity.SpecialReadPageInfo
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.entity.YwBookType
import com.ixlefen.reader.framework.entity.reader.PageItemBundles
import com.ixlefen.reader.framework.entity.reader.page.SpecialPage
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.layout.ReadPageLoadContext
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.manager.OnOpenBookListener
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.pageinfo.number.PageNumberCalculatorForEpub
import com.ixlefen.reader.framework.provider.BaseEpubContentProvider
import com.ixlefen.reader.framework.specialpage.InsertLineSpecialPageInfoEx
import com.ixlefen.reader.framework.utils.ThreadUtil
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.reader.framework.view.pageflip.PageLocation
import format.epub.common.bookmodel.BookModel
import format.epub.common.utils.EPubPosUtil
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseEPubPresenter(
        bookInfo: YWReadBookInfo,
        chapterManager: IChapterManager,
        provider: IOnlineFileProvider?,
        view: IReaderContract.View?,
        interceptor: IPageFormatInterceptor?,
        mContentProvider: BaseEpubContentProvider,
        drawStateManager: DrawStateManager,
        iSpecialPageExListener: ISpecialPageExListener,
        pageGenerationEventListener: NormalPageGenerationEventListener,
        richPageCache: RichPageCache,
        engineContext: EngineContext
) : BasePresenter(bookInfo, chapterManager, provider, view, interceptor, drawStateManager,
        iSpecialPageExListener, pageGenerationEventListener, richPageCache, engineContext), IChapterLoadCallback {

    private val readBookInfo: YWReadBookInfo = bookInfo

    private val interceptor: IPageFormatInterceptor? = interceptor

    val contentProvider: BaseEpubContentProvider = mContentProvider

    /**
     * Gives the content provider the same format interceptor the presenter uses, and sets the EPUB
     * page-number calculator that every special-page path later calls through
     * assignBufferPageNumbers.
     */
    init {
        mContentProvider.pageFormatInterceptor = pageFormatInterceptor
        pageNumberCalculator = PageNumberCalculatorForEpub(bookInfo, chapterManager, engineContext)
    }

    /**
     * Does nothing unless the interceptor asks for cached pages. For each neighbour chapter that
     * exists and is not cached yet, it only hands the view a loading placeholder through
     * onChapterLoadStart2; the real neighbour load starts later, in loadAdjacentChapters.
     */
    private fun preloadAdjacentChapters(chapterId: Long) {
        if (pageFormatInterceptor?.needCachePages() != true) {
            return
        }
        val nextId = chapterManager.getNextChapterId(chapterId)
        if (nextId != IChapterManager.NO_CHAPTER_ID && !contentProvider.isChapterCached(nextId)) {
            onChapterLoadStart2(nextId)
        }
        val prevId = chapterManager.getPreviousChapterId(chapterId)
        if (prevId != IChapterManager.NO_CHAPTER_ID && !contentProvider.isChapterCached(prevId)) {
            onChapterLoadStart2(prevId)
        }
    }

    /**
     * The chapter id comes from the HTML index packed into the absolute offset when one is
     * present, otherwise from the relative chapterId. The order of checks is: special-page anchor
     * match, then range match, then clamping to the first or last page, then anchor-line
     * narrowing, and finally page 0.
     */
    private fun findPageLocation(position: QTextPosition, pages: Vector<ReadPageInfo<*>>?): PageLocation {
        val chapterId = if (QTextPosition.hasAbsolutePos(position.posType)) {
            EPubPosUtil.getHtmlIndex(position.absoluteOffset).toLong()
        } else {
            position.chapterId
        }
        if (pages == null || pages.isEmpty()) {
            return PageLocation(chapterId, 0)
        }
        // A special page whose pageId equals the position's specialAnchor wins outright, so a
        // reopened loading or failure page lands on itself.
        if (isAllPagesValid(pages)) {
            var location: PageLocation? = null
            for ((index, pagerInfo) in pages.withIndex()) {
                if (pagerInfo is SpecialReadPageInfo && position.specialAnchor == pagerInfo.pageInfoEx.pageId) {
                    location = PageLocation(chapterId, index)
                    break
                }
            }
            if (location != null) {
                return location
            }
        }
        var findPages = pages.mapIndexed { index, pagerInfo -> OnlineTxtPresenter.FindPage(pagerInfo, index) }
        var filterPages = arrayListOf<OnlineTxtPresenter.FindPage>()
        findPages.forEach {
            var findFlag = false
            // A page matches when its half-open range [absStart, absEnd) holds the offset, or when
            // it is empty (absStart == absEnd) and starts exactly at the offset. For example, a
            // page covering 100..200 matches offsets 100 to 199, but not 200.
            if (QTextPosition.hasAbsolutePos(position.posType)) {
                if (((it.page.absStart > position.absoluteOffset || it.page.absEnd <= position.absoluteOffset)
                                && (it.page.absStart != it.page.absEnd || (position.absoluteOffset != it.page.absStart)))) {
                    findFlag = false
                } else {
                    findFlag = true
                }
            } else {
                // A relative position matches by chapterOffset within [relStart, relEnd) only when
                // the chapter ids agree. The empty-page rule is also tried, and that one does not
                // check the chapter id.
                if (position.chapterId == it.page.chapterId) {
                    findFlag = it.page.relStart <= position.chapterOffset && it.page.relEnd > position.chapterOffset
                }
                if (!findFlag) {
                    findFlag = it.page.relStart == it.page.relEnd && position.chapterOffset == it.page.relStart
                }
            }
            if (findFlag) {
                filterPages.add(it)
            }
        }
        // When no page matches, an offset before the first page goes to index 0 and one at or past
        // the last page's end goes to the last index. Any other miss falls through to page 0 at
        // the bottom.
        if (filterPages.isEmpty()) {
            val firstPage = pages.firstOrNull()
            if (firstPage != null) {
                if (QTextPosition.hasAbsolutePos(position.posType) && position.absoluteOffset < firstPage.absStart) {
                    val pageLocation = PageLocation(chapterId, 0)
                    pageLocation.offset = getPositionLineOffset(firstPage, position)
                    return pageLocation
                }
                if (QTextPosition.hasRelativePos(position.posType) && position.chapterOffset < firstPage.relStart) {
                    val pageLocation = PageLocation(chapterId, 0)
                    pageLocation.offset = getPositionLineOffset(firstPage, position)
                    return pageLocation
                }
            }
            val lastPage = pages.lastOrNull()
            if (lastPage != null) {
                if (QTextPosition.hasAbsolutePos(position.posType) && position.absoluteOffset >= lastPage.absEnd) {
                    val pageLocation = PageLocation(chapterId, Math.max(0, pages.size - 1))
                    pageLocation.offset = getPositionLineOffset(lastPage, position)
                    return pageLocation
                }
                if (QTextPosition.hasRelativePos(position.posType) && position.chapterOffset >= lastPage.relEnd) {
                    val pageLocation = PageLocation(chapterId, Math.max(0, pages.size - 1))
                    pageLocation.offset = getPositionLineOffset(lastPage, position)
                    return pageLocation
                }
            }
        } else if (filterPages.size == 1) {
            val findPage = filterPages.firstOrNull()
            if (findPage != null) {
                val pageLocation = PageLocation(chapterId, Math.max(0, findPage.pageIndex))
                pageLocation.offset = getPositionLineOffset(findPage.page, position)
                return pageLocation
            }
        } else if (filterPages.size > 1) {
            // Several pages can match, for example empty special pages sharing one offset. With an
            // anchor, only pages holding a line whose lineKind equals the anchor are kept; if
            // several remain, the last is chosen. Without an anchor the method falls through to
            // page 0.
            val specialAnchor = position.specialAnchor
            if (!specialAnchor.isNullOrEmpty()) {
                // 多页命中时，按锚点所在的行再筛选一次
                var findPages2 = arrayListOf<OnlineTxtPresenter.FindPage>()
                filterPages.forEach {
                    if ((it.page.page?.lineInfos?.filter { TextUtils.equals(it.lineKind, specialAnchor) })?.size ?: 0 > 0) {
                        findPages2.add(it)
                    }
                }
                if (findPages2.isEmpty()) {
                    val pageLocation = PageLocation(chapterId, 0)
                    pageLocation.offset = getPositionLineOffset(filterPages.first().page, position)
                    return pageLocation
                } else if (findPages2.size == 1) {
                    val pageLocation = PageLocation(chapterId, findPages2.first().pageIndex)
                    pageLocation.offset = getPositionLineOffset(findPages2.first().page, position)
                    return pageLocation
                } else if (findPages2.size > 1) {
                    val pageLocation = PageLocation(chapterId, findPages2.last().pageIndex)
                    pageLocation.offset = getPositionLineOffset(findPages2.last().page, position)
                    return pageLocation
                }
            }
        }
        return PageLocation(chapterId, 0)
    }

    /**
     * Lets the interceptor splice full-page special lines into the chapter. The pages list is then
     * rebuilt in place in the new order.
     */
    private fun insertLineSpecialPages(chapterId: Long, pages: Vector<ReadPageInfo<*>>) {
        val items = arrayListOf<QTextPage?>().apply {
            pages.forEach {
                add(it.page)
            }
        }
        // With no interceptor, items keeps its order and the rebuild below restores the same
        // pages.
        pageFormatInterceptor?.interceptPages(items, bookId, chapterId, object : ILineInserter {
            override fun insertLines(list: List<QTextSpecialLineInfo>?) {
                list?.let {
                    it.forEach {
                        insertLine(it)
                    }
                }
            }

            // Each insert works on a copy of the current item list and then replaces it, so later
            // inserts see the indices left by earlier ones. For example, with 3 pages,
            // ACTION_BEFORE at index 1 gives 4 items with the new page at 1. An index at or beyond
            // the size is ignored, and so is any action that is not a FullPageInsertAction.
            override fun insertLine(it: QTextSpecialLineInfo?) {
                if (it != null) {
                    var newPages = arrayListOf<QTextPage?>().apply {
                        addAll(items)
                    }
                    if (it.insertAction is FullPageInsertAction) {
                        val index = (it.insertAction as FullPageInsertAction).pageIndex
                        when ((it.insertAction as FullPageInsertAction).type) {
                            InsertAction.ACTION_REPLACE -> {
                                if (newPages.size > index) {
                                    newPages[index] = SpecialPage().apply {
                                        lineInfos.add(it)
                                    }
                                }
                            }
                            InsertAction.ACTION_BEFORE -> {
                                if (newPages.size > index) {
                                    newPages.add(index, SpecialPage().apply {
                                        lineInfos.add(it)
                                    })
                                }
                            }
                            InsertAction.ACTION_AFTER -> {
                                if (newPages.size > index) {
                                    newPages.add(index + 1, SpecialPage().apply {
                                        lineInfos.add(it)
                                    })
                                }
                            }
                        }
                    }
                    items.clear()
                    items.addAll(newPages)
                }
            }
        })
        // Existing wrappers are reused when their page matches an item with ==. Any item with no
        // match is a newly inserted SpecialPage and is wrapped with default paint parameters; the
        // cast relies on only SpecialPage items being added above.
        val oldPages = ArrayList<ReadPageInfo<*>>().apply {
            addAll(pages)
        }
        pages.clear()
        items.forEach {
            var page: ReadPageInfo<*>? = null
            for (oldPageInfo in oldPages) {
                if (oldPageInfo.page == it) {
                    page = oldPageInfo
                    break
                }
            }
            if (page == null) {
                page = SpecialReadPageInfo(InsertLineSpecialPageInfoEx(), it as SpecialPage, bookInfo, PageInfoUtil.findPaintParams(null, drawStateManager))
            }
            pages.add(page)
        }
    }

    /**
     * Changes the position in place. It only applies when the position points at paragraph 0,
     * element 0 and carries an anchor, so an anchor link that opens at the chapter start is moved
     * onto the label's paragraph.
     */
    private fun resolveSpecialAnchorOffset(position: QTextPosition, pages: Vector<ReadPageInfo<*>>?) {
        val specialAnchor = position.specialAnchor
        if (position.paragraphIndex == 0
                && position.elementIndex == 0
                && !specialAnchor.isNullOrEmpty()
                && pages != null) {
            // Uses the first QEPubPage in the list, since its xhtml model holds the chapter's
            // labels; the method returns if there is none.
            var page: QTextPage? = null
            for (pageInfo in pages) {
                page = pageInfo.page
                if (page is QEPubPage) {
                    break
                }
            }
            if (page !is QEPubPage) {
                return
            }
            var curPageInfoEx: QEpubPageExInfo? = (page as QEPubPage).exInfo
            if (curPageInfoEx != null) {
                var anchorLabel: BookModel.Label? = curPageInfoEx.xhtmlModel.getLabel(specialAnchor)
                if (anchorLabel != null) {
                    position.absoluteOffset = EPubPosUtil.makePosition(position.htmlIndex, anchorLabel.paragraphIndex, anchorLabel.extra, 0)
                    // The relative offset is the character count up to the paragraph before the
                    // label, which is the label paragraph's starting character offset.
                    position.setRelativeOffset(position.chapterId, curPageInfoEx.xhtmlModel.textModel.getCharCountUpTo(anchorLabel.paragraphIndex - 1).toLong())
                }
            }
        }
    }

    override fun getChapterId2(): String? = bookId

    /**
     * Builds failure pages from the listener and lets the interceptor insert into them. Each page
     * is pinned to the start of the chapter with empty ranges. The error then goes to the view
     * through notifyPagesLoaded, which can still place a saved position on these pages by their
     * special anchor.
     */
    override fun onChapterLoadFailed(chapterId: Long, code: Int, msg: String, dataArray: List<Any>?) {
        val items = Vector<ReadPageInfo<*>>().apply {
            specialPageListener.createChapterLoadFailedPageEx(chapterId, code, msg, dataArray).forEach {
                add(SpecialReadPageInfo(it, bookInfo, PageInfoUtil.findPaintParams(null, drawStateManager)))
            }
        }
        insertLineSpecialPages(chapterId, items)
        pageNumberCalculator?.assignBufferPageNumbers(chapterId, items)
        items.forEach {
            it.chapterId = chapterId
            it.absStart = EPubPosUtil.makePosition(chapterId.toInt(), 0, 0, 0)
            it.absEnd = EPubPosUtil.makePosition(chapterId.toInt(), 0, 0, 0)
            it.relStart = 0
            it.relEnd = 0
            val pageInfoEx = it.pageInfoEx
            // lineCount is filled with the value getContentHeight returns for the page extension,
            // not with a count of text lines.
            it.lineCount = getContentHeight(pageInfoEx, drawStateManager.paddingLeft)
            it.pageCategory = YwBookType.PageCategory.PAGE_CATEGORY_EPUB
            it.setParaOffset(0)
            it.setPageCharOffset(0)
            it.positionType = 3
        }
        notifyPagesLoaded(chapterId, items, YWReaderException(code, msg, null, dataArray))
    }

    // 设置段尾签名
    override fun setParaEndOperator(operator: IParaEndSignature.Operator?) {
        super.setParaEndOperator(operator)
        contentProvider.signatureOperator = operator
    }

    override fun onLinesRemoved(chapterId: Long, removedPageIndex: ArrayList<Int>, pages: Vector<ReadPageInfo<*>>) {
        // Forwards to the view only when it exists; the cast to the listener type is implicit.
        val listener: ILineModifiedListener? = view
        listener?.onLinesRemoved(chapterId, removedPageIndex, pages)
    }

    /**
     * Recomputes the navigation flags from the view's current buffered page. With no view or page,
     * the defaults (size 1, index 0) make it behave as the first page of a one-page buffer.
     */
    protected open fun updateNavigationState() {
        val totalSize = view?.currentPage?.pageIndex?.buffPageSize ?: 1
        val pageIndexInBuff = view?.currentPage?.pageIndex?.pageIndexInBuff ?: 0
        val pageCategoryKind = view?.currentPage?.getPageInfoExKind() ?: 0
        val isSpecialPage = pageCategoryKind == 1
        if (totalSize > 0) {
            // A kind 1 page is never treated as the last or ready page; otherwise both flags
            // depend on being at the last index in the buffer (totalSize - 1).
            if (pageCategoryKind == 1) {
                setLastPageInBook(false)
                setTextReady(false)
            } else {
                setLastPageInBook(!hasChapterItem(getLastVisibleChapterId()) && pageIndexInBuff == totalSize - 1)
                setTextReady(pageIndexInBuff == totalSize - 1)
            }
        } else {
            setLastPageInBook(!hasChapterItem(getLastVisibleChapterId()) && pageIndexInBuff == totalSize)
            setTextReady(pageIndexInBuff == totalSize)
        }
        // The first-page flag needs a non-special page at buffer index 0, with hasNextChapter
        // false for the chapter of the first visible line.
        setFirstPageInBook(!isSpecialPage && !hasNextChapter(getCurrentPageId()) && pageIndexInBuff == 0)
        setPreloading(!isSpecialPage && pageIndexInBuff == 0)
    }

    override fun onLineInserted(chapterId: Long, pages: Vector<ReadPageInfo<*>>) {
        val listener: ILineModifiedListener? = view
        listener?.onLineInserted(chapterId, pages)
    }

    /**
     * Routes through notifyChapterPagesReady so a pending savedPosition is resolved against the
     * freshly loaded pages.
     */
    override fun onPagesLoaded(chapterId: Long, pages: Vector<ReadPageInfo<*>>?) {
        notifyChapterPagesReady(chapterId, pages, savedPosition)
    }

    /**
     * Returns the yPos of the first line that contains the position, checking the absolute range
     * before the relative one for each line. It returns 0 when the page has no lines or none
     * match, which means the top of the page.
     */
    fun getPositionLineOffset(pagerInfo: ReadPageInfo<*>, pos: QTextPosition): Int {
        val lines = pagerInfo.lines
        if (lines != null && lines.isNotEmpty()) {
            lines.forEach {
                if (QTextPosition.hasAbsolutePos(pos.posType)) {
                    if (it.absStart <= pos.absoluteOffset && it.absEnd > pos.absoluteOffset) {
                        return it.yPos.toInt()
                    }
                }
                if (QTextPosition.hasRelativePos(pos.posType)) {
                    if (it.chapterEndLong <= pos.chapterOffset && it.chapterEndOffset > pos.chapterOffset) {
                        return it.yPos.toInt()
                    }
                }
            }
        }
        return 0
    }


    /**
     * Finds the page holding the view's last completely visible line. The labelled break leaves
     * lastVisiblePager set only when the line is found; otherwise it is reset to null on each
     * pass. It falls back to the last current page, and then to chapter 0.
     */
    open fun getLastVisibleChapterId(): Long {
        var lastVisiblePager: ReadPageInfo<*>? = null
        val lastCompletelyVisibleLine = view?.lastCompletelyVisibleLine
        val currentPages = view?.getCurrentPages(true)
        currentPages?.let {
            outer@ for (page in it) {
                lastVisiblePager = page
                for (line in page.lines) {
                    if (lastCompletelyVisibleLine == line) {
                        break@outer
                    }
                }
                lastVisiblePager = null
            }
        }
        if (lastVisiblePager == null) {
            lastVisiblePager = currentPages?.lastOrNull()
        }
        return lastVisiblePager?.chapterId ?: 0
    }

    /**
     * Reformats the cached pages of the chapter with the inserted lines. Chapters whose cache
     * holds a special page (loading or failure) are skipped because they have no real text to
     * reflow.
     */
    override fun onSpecialLinesInserted(chapterId: Long, insertLines: List<QTextSpecialLineInfo>?) {
        super.onSpecialLinesInserted(chapterId, insertLines)
        val cacheItem = pageCache[chapterId]
        if (cacheItem != null && !PageInfoUtil.containsSpecialPage(cacheItem.pages)) {
            contentProvider.formatPages(chapterId, cacheItem.pages, insertLines, ReadPageLoadContext(PageInfoUtil.findPaintParams(cacheItem.pages, drawStateManager)))
        }
    }

    /**
     * Returns false without doing anything until the book is opened. The return value tells
     * callers whether the chapter was served from cache; a false result means a background load
     * was started instead.
     */
    protected open fun loadChapterInternal(chapterId: Long): Boolean {
        if (!isPreloadEnabled()) {
            return false
        }
        preloadAdjacentChapters(chapterId)
        // A cache hit still needs a matching layout fingerprint. For example, after a font change
        // the stored pages carry the old fingerprint, so the entry is dropped and the chapter goes
        // through loadChapterAsync.
        var hasCache = contentProvider.isChapterCached(chapterId)
        if (hasCache) {
            val cacheItem = pageCache[chapterId]
            if (cacheItem != null) {
                // 排版参数变化后，缓存的分页不再可用
                val currentLayoutHash = drawStateManager?.layoutPaintParams?.formatInfoFingerprint
                val cachedParams = PageInfoUtil.findPaintParams(cacheItem.pages, drawStateManager)
                if (currentLayoutHash != cachedParams?.formatInfoFingerprint) {
                    pageCache.remove(chapterId)
                    hasCache = false
                }
            }
        }
        // On a cache hit the listener events are fired at once, in the same order a real load
        // reports them. The loading page and the ready notification are then both posted through
        // ThreadUtil, the loading page first. If the cache entry disappears in between, the view
        // receives null pages.
        if (hasCache) {
            normalPageListener.onChapterLoadStart(chapterId, false)
            ThreadUtil.post(Runnable {
                onChapterLoadStart(chapterId)
            })
            normalPageListener.onChapterContentLoaded(chapterId, false)
            normalPageListener.onChapterMeasureStart(chapterId, false)
            normalPageListener.onChapterMeasureSuccess(chapterId, false)
            ThreadUtil.post(Runnable {
                val cacheItem = pageCache[chapterId]
                notifyChapterPagesReady(chapterId, cacheItem?.pages, savedPosition)
            })
        } else {
            contentProvider.loadChapterAsync(chapterId, this, ReadPageLoadContext(PageInfoUtil.findPaintParams(null, drawStateManager)))
        }
        return hasCache
    }

    /**
     * 通知章节加载结果
     */
    protected open fun notifyPagesLoaded(chapterId: Long, pages: Vector<ReadPageInfo<*>>?, error: YWReaderException?) {
        // The saved position is used only when its chapter matches this chapter, and it is cleared
        // on use so later chapter loads do not jump again.
        var location: PageLocation? = null
        savedPosition?.run {
            if (chapterId == if (QTextPosition.hasAbsolutePos(this.posType)) EPubPosUtil.getHtmlIndex(this.absoluteOffset).toLong() else this.chapterId) {
                location = findPageLocation(this, pages)
                savedPosition = null
            }
        }
        view?.onLoadPagesResult(chapterId, pages, location, error)
        if (pageFormatInterceptor?.needCachePages() == true) {
            contentProvider.loadAdjacentChapters(chapterId, ChapterPreloadCallback(), ReadPageLoadContext(PageInfoUtil.findPaintParams(null, drawStateManager)))
        }
    }

    /**
     * Builds a position from the first current page, or returns null when none is shown. For any
     * page kind other than 4 the position is the chapter start. A special page also records its
     * pageId as anchor, so findPageLocation can find that page again.
     */
    override fun getCurrentPosition(): QTextPosition? {
        var qTextPosition: QTextPosition? = null
        val currentPages = view?.getCurrentPages(true)
        val currentPage = currentPages?.firstOrNull()
        if (currentPage != null) {
            qTextPosition = QTextPosition()
            val firstLine = view?.firstCompletelyVisibleLine
            val pageInfoExKind = currentPage.getPageInfoExKind()
            qTextPosition.specialAnchor = firstLine?.lineInfo?.lineKind
            if (pageInfoExKind != 4) {
                qTextPosition.absoluteOffset = EPubPosUtil.makePosition(currentPage.chapterId.toInt(), 0, 0, 0)
                qTextPosition.setRelativeOffset(currentPage.chapterId, 0)
                if (currentPage is SpecialReadPageInfo) {
                    qTextPosition.specialAnchor = currentPage.pageInfoEx.pageId
                }
            } else if (firstLine != null) {
                qTextPosition.absoluteOffset = firstLine.absStart
                qTextPosition.setRelativeOffset(firstLine.pageOffset, firstLine.chapterEndLong)
            } else {
                qTextPosition.absoluteOffset = currentPage.absStart
                qTextPosition.setRelativeOffset(currentPage.chapterId, currentPage.relStart)
            }
            Logger.debug("BaseEPubPresenter", "getCurrPosition(),qTextPosition:$qTextPosition")
        }
        return qTextPosition
    }

    /**
     * 通知章节数据准备完成
     */
    protected open fun notifyChapterPagesReady(chapterId: Long, pages: Vector<ReadPageInfo<*>>?, position: QTextPosition?) {
        var location: PageLocation? = null
        savedPosition?.run {
            resolveSpecialAnchorOffset(this, pages)
            if (QTextPosition.hasAbsolutePos(this.posType)) {
                if (chapterId == EPubPosUtil.getHtmlIndex(this.absoluteOffset).toLong()) {
                    location = findPageLocation(this, pages)
                    savedPosition = null
                }
            } else if (QTextPosition.hasRelativePos(this.posType)) {
                if (chapterId == this.chapterId) {
                    location = findPageLocation(this, pages)
                    savedPosition = null
                }
            }
        }
        view?.addPages(chapterId, pages, location)
        if (pageFormatInterceptor?.needCachePages() == true) {
            contentProvider.loadAdjacentChapters(chapterId, ChapterPreloadCallback(), ReadPageLoadContext(PageInfoUtil.findPaintParams(null, drawStateManager)))
        }
    }

    /**
     * Returns the chapter manager's previous chapter id for the given id.
     */
    override fun getChapterOffset(chapterId: Long): Long {
        return chapterManager.getPreviousChapterId(chapterId)
    }

    /**
     * Opens the book through the provider and reports the result; openBook calls it on the IO
     * dispatcher.
     */
    open fun reloadAfterOpen() = contentProvider.openBook().apply { reportLoadEvent(this) }

    override fun notifyPageChanged() {
        updateNavigationState()
    }

    /**
     * For a null page it returns null. Otherwise, when hasNextChapter holds and the manager has a
     * next id, it starts loading that chapter in the background and reports ON_LOADING; any other
     * case is NO_MORE.
     */
    override fun getPreviousBuffState(bottomPage: ReadPageInfo<*>?): BuffState? {
        bottomPage?.run {
            if (hasNextChapter(chapterId)) {
                val nextChapterId = chapterManager.getNextChapterId(chapterId)
                if (nextChapterId != IChapterManager.NO_CHAPTER_ID) {
                    contentProvider.loadChapterAsync(nextChapterId, ChapterPreloadCallback(), ReadPageLoadContext(PageInfoUtil.findPaintParams(null, drawStateManager)))
                    return BuffState.ON_LOADING
                }
            }
            return BuffState.NO_MORE
        }
        return null
    }

    /**
     * Clearing the whole page cache before loading means no page of an earlier layout or open
     * survives into this chapter's load.
     */
    override fun onChapterLoaded(chapterId: Long) {
        super.onChapterLoaded(chapterId)
        pageCache.clear()
        loadChapterInternal(chapterId)
    }

    /**
     * True only when the chapter item exists and the cache entry under the previous chapter's id
     * holds at least one page.
     */
    override fun hasChapter(chapterId: Long) = hasChapterItem(chapterId) && pageCache[chapterManager.getPreviousChapterId(chapterId)]?.pages?.size ?: 0 > 0

    /**
     * Same search as getLastVisibleChapterId, but for the first completely visible line and with
     * the first current page as fallback.
     */
    override fun getCurrentPageId(): Long {
        val item = view?.firstCompletelyVisibleLine
        var currentPage: ReadPageInfo<*>? = null
        val currentPages = view?.getCurrentPages(true)
        currentPages?.let {
            outer@ for (page in it) {
                currentPage = page
                for (line in page.lines) {
                    if (item == line) {
                        break@outer
                    }
                }
                currentPage = null
            }
        }
        if (currentPage == null) {
            currentPage = currentPages?.firstOrNull()
        }
        return currentPage?.chapterId ?: 0
    }

    /**
     * Reports loading only while the view's current page is of kind 1.
     */
    override fun isChapterLoading(): Boolean {
        val currentPage = view?.currentPage
        return currentPage != null && currentPage.getPageInfoExKind() == 1
    }

    /**
     * Clears the pending position and cached pages after the base teardown, then releases the
     * shared parse engine.
     */
    override fun destroy() {
        super.destroy()
        savedPosition = null
        pageCache.clear()
        getSource()?.isAvailable()
        engineContext.parseEngine.release()
    }

    override fun getSource(): ISource? {
        return contentProvider.source
    }

    /**
     * True only when hasNextChapter holds and the cache entry of the next chapter id has pages.
     */
    override fun isChapterCached(chapterId: Long): Boolean = hasNextChapter(chapterId) && pageCache[chapterManager.getNextChapterId(chapterId)]?.pages?.size ?: 0 > 0

    override fun getChapterItems(): List<ChapterItem> {
        return contentProvider.getChapterList()
    }

    /**
     * Resets the view and the loading flags, then stores the position for the notify methods to
     * consume once its chapter's pages arrive.
     */
    override fun onPositionUpdated(pos: QTextPosition) {
        view?.clearInternalState()
        isPageLoading = false
        isChapterLoading = false
        savedPosition = pos
        loadChapterInternal(if (QTextPosition.hasAbsolutePos(pos.posType)) EPubPosUtil.getHtmlIndex(pos.absoluteOffset).toLong() else pos.chapterId)
    }

    /**
     * Mirror of getPreviousBuffState: when the chapter item exists and a previous id is available,
     * it starts loading that chapter and returns ON_LOADING.
     */
    override fun getNextBuffState(topPage: ReadPageInfo<*>?): BuffState? {
        topPage?.run {
            if (hasChapterItem(chapterId)) {
                val prevChapterId = chapterManager.getPreviousChapterId(chapterId)
                if (prevChapterId != IChapterManager.NO_CHAPTER_ID) {
                    contentProvider.loadChapterAsync(prevChapterId, ChapterPreloadCallback(), ReadPageLoadContext(PageInfoUtil.findPaintParams(null, drawStateManager)))
                    return BuffState.ON_LOADING
                }
            }
            return BuffState.NO_MORE
        }
        return null
    }

    override fun getNextChapterId(chapterId: Long): Long {
        return chapterManager.getNextChapterId(chapterId)
    }

    override fun isPreloadEnabled() = contentProvider.isBookOpened

    /**
     * Maps percent linearly onto the chapter list, so percent should stay within 0 to 1. For
     * example, with 11 chapters and 0.5, index (10 * 0.5) = 5 gives the sixth chapter's
     * fileStartIndex. An empty list leaves nothing to load.
     */
    override fun setFontSize(percent: Float) {
        view?.clearInternalState()
        isPageLoading = false
        isChapterLoading = false
        val chapterItems = contentProvider.getChapterList()
        if (chapterItems.isEmpty()) {
            return
        }
        val index = (chapterItems.size - 1) * percent
        loadChapterInternal(chapterItems[index.toInt()].fileStartIndex.toLong())
    }

    /**
     * Skips the load and returns false when the chapter's first page is already visible; otherwise
     * it logs the chapter id with the cache result and returns that result.
     */
    override fun loadChapter(id: Long) = if (view?.isPageVisible(PageLocation(id, 0)) == true) false else loadChapterInternal(id).apply {
        Logger.debug("BaseEPubPresenter", "\u5207\u5230\u4e0b\u4e00\u7ae0\uff0c\u4e0b\u4e00\u7ae0id\uff1a" + id + ",\u662f\u5426\u6709\u7f13\u5b58\uff1a" + this)
    }

    /**
     * Builds failure pages the same way as onChapterLoadFailed, but with the online-text page
     * category. It clears currentPosition for this chapter and appends the pages to the view
     * instead of reporting an error.
     */
    override fun onChapterLoadError(chapterId: Long, code: Int, msg: String, data: List<*>?) {
        val pages = Vector<ReadPageInfo<*>>().apply {
            specialPageListener.createChapterLoadFailedPageEx(chapterId, code, msg, data as List<Any>?).forEach {
                add(SpecialReadPageInfo(it, bookInfo, PageInfoUtil.findPaintParams(null, drawStateManager)))
            }
        }
        insertLineSpecialPages(chapterId, pages)
        pageNumberCalculator?.assignBufferPageNumbers(chapterId, pages)
        pages.forEach {
            it.chapterId = chapterId
            val info = it.pageInfoEx
            it.lineCount = getContentHeight(info, drawStateManager.paddingLeft)
            it.pageCategory = YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT
            it.absStart = EPubPosUtil.makePosition(chapterId.toInt(), 0, 0, 0)
            it.absEnd = EPubPosUtil.makePosition(chapterId.toInt(), 0, 0, 0)
            it.relStart = 0
            it.relEnd = 0
            it.setParaOffset(0)
            it.setPageCharOffset(0)
            it.positionType = 3
        }
        currentPosition?.run {
            if (this.chapterId == chapterId) {
                currentPosition = null
            }
        }
        view?.appendPages(chapterId, pages)
    }

    /**
     * Shows a loading page at the chapter start and moves the view to it, using
     * PageLocation(chapterId, 0) with updatePage.
     */
    override fun onChapterLoadStart(chapterId: Long) {
        val pageInfoEx = specialPageListener.createChapterLoadingPageEx(chapterId)
        val pagerInfo = SpecialReadPageInfo(pageInfoEx, bookInfo, PageInfoUtil.findPaintParams(null, drawStateManager))
        pagerInfo.lineCount = getContentHeight(pageInfoEx, drawStateManager.paddingLeft)
        pagerInfo.chapterId = chapterId
        pagerInfo.pageCategory = YwBookType.PageCategory.PAGE_CATEGORY_EPUB
        pagerInfo.absStart = EPubPosUtil.makePosition(chapterId.toInt(), 0, 0, 0)
        pagerInfo.absEnd = EPubPosUtil.makePosition(chapterId.toInt(), 0, 0, 0)
        pagerInfo.relStart = 0
        pagerInfo.relEnd = 0
        pagerInfo.setParaOffset(0)
        pagerInfo.setPageCharOffset(0)
        pagerInfo.positionType = 3
        pageNumberCalculator?.assignBufferPageNumbers(chapterId, listOf(pagerInfo))
        view?.updatePage(chapterId, pagerInfo, PageLocation(chapterId, 0))
    }

    /**
     * Same loading page as onChapterLoadStart, but given to the view's buffer with updateBuffPage,
     * so the visible page stays where it is.
     */
    override fun onChapterLoadStart2(chapterId: Long) {
        val pageInfoEx = specialPageListener.createChapterLoadingPageEx(chapterId)
        val pagerInfo: ReadPageInfo<SpecialPage> = SpecialReadPageInfo(pageInfoEx, bookInfo, PageInfoUtil.findPaintParams(null, drawStateManager))
        pagerInfo.lineCount = getContentHeight(pageInfoEx, drawStateManager.paddingLeft)
        pagerInfo.chapterId = chapterId
        pagerInfo.pageCategory = YwBookType.PageCategory.PAGE_CATEGORY_EPUB
        pagerInfo.absStart = EPubPosUtil.makePosition(chapterId.toInt(), 0, 0, 0)
        pagerInfo.absEnd = EPubPosUtil.makePosition(chapterId.toInt(), 0, 0, 0)
        pagerInfo.relStart = 0
        pagerInfo.relEnd = 0
        pagerInfo.setParaOffset(0)
        pagerInfo.setPageCharOffset(0)
        pagerInfo.positionType = 3
        pageNumberCalculator?.assignBufferPageNumbers(chapterId, listOf(pagerInfo))
        view?.updateBuffPage(chapterId, pagerInfo)
    }

    /**
     * The location is computed from the pages argument, while the view is given the cached pages
     * for the chapter. currentPosition is consumed only when its chapterId matches.
     */
    override fun onChapterLoadSuccess(chapterId: Long, pages: Vector<ReadPageInfo<*>>?) {
        val cacheItem = pageCache[chapterId]
        val position = currentPosition
        var location: PageLocation? = null
        position?.let {
            if (it.chapterId == chapterId) {
                location = findPageLocation(it, pages)
                currentPosition = null
            }
        }
        view?.prependPages(chapterId, cacheItem?.pages, location)
    }

    /**
     * Opening runs in the reader scope with the provider work on the IO dispatcher. Only after a
     * successful open is setPosition called, which starts the first chapter load; a failure shows
     * an error with code 0 and clears the page cache.
     */
    override fun openBook(listener: OnOpenBookListener?, position: QTextPosition) {
        YWReaderScope.scope.launch {
            view?.showLoading()
            listener?.onBookOpenStart()
            view?.showMessage(bookInfo.bookId, bookInfo.bookName, bookInfo.bookFormatType, bookInfo.isOnlineBook)
            val isSuccess = withContext(Dispatchers.IO) {
                reloadAfterOpen()
            }
            Logger.debug("BaseEPubPresenter", "openBook, isSuccess : $isSuccess")
            reportLoadEventWithState(isSuccess)
            if (isSuccess) {
                view?.hideLoading()
                listener?.onBookOpened()
                setPosition(position)
            } else {
                val epubErr = YWReaderException(0, "", null)
                view?.showError(epubErr)
                listener?.onOpenBookError(epubErr)
                pageCache.clear()
            }
        }
    }

    override fun comparePosition(pos1: Long, pos2: Long): Int {
        return chapterManager.compareChapterIds(pos1, pos2)
    }

    /**
     * Both loading flags are set before anything else, even when the page is already visible.
     * isPageReady is set to checkDown only when no cached copy was used.
     */
    override fun loadPageAt(chapterId: Long, checkDown: Boolean): Boolean {
        isChapterLoading = true
        isPageLoading = true
        return if (view?.isPageVisible(PageLocation(chapterId, 0)) == true) {
            true
        } else {
            val isSuccess = loadChapterInternal(chapterId)
            if (!isSuccess) {
                isPageReady = checkDown
            }
            isSuccess
        }
    }

    /**
     * Paint parameters are taken from the buffered pages when there are any, so stretching keeps
     * their layout; otherwise the current draw state is used.
     */
    override fun getPageBundles(chapterId: Long, buffPages: List<ReadPageInfo<QTextPage>>?, rePages: List<ReadPageInfo<QTextPage>>): PageItemBundles {
        val paintParams = if (buffPages.isNullOrEmpty()) PageInfoUtil.findPaintParams(null, drawStateManager) else PageInfoUtil.findPaintParams(buffPages, drawStateManager)
        return contentProvider.stretchPages(chapterId, buffPages, rePages, ReadPageLoadContext(paintParams))
    }

    /**
     * The provider refreshes first. The view is then sent whatever pages the cache holds for the
     * chapter, which may be null, from a coroutine on the IO dispatcher.
     */
    override fun refresh(bookId: String, chapterId: Long, styleModified: Boolean) {
        contentProvider.refresh(bookId, chapterId, styleModified)
        YWReaderScope.scope.launch(ioContext(Dispatchers.IO)) {
            Logger.debug("BaseEPubPresenter", "refreshParaEndSignatures(),chapterId:$chapterId,trigger refreshScreen")
            val cacheItem = pageCache[chapterId]
            view?.onChapterPagesLoaded(chapterId, cacheItem?.pages)
        }
    }

    /**
     * NO_CHAPTER_ID means the removal applies to the whole book: the cache is cleared and every
     * buffered chapter in the view without special pages is trimmed. Otherwise only the cached
     * chapter is trimmed. Both paths need a current page in the view.
     */
    override fun onRemoveActions(chapterId: Long, removeActions: MutableList<RemoveAction>?) {
        super.onRemoveActions(chapterId, removeActions)
        if (chapterId == IChapterManager.NO_CHAPTER_ID) {
            pageCache.clear()
            view?.currentPage?.let { currentPage ->
                view!!.allBuffPage.forEach { entry ->
                    if (!PageInfoUtil.containsSpecialPage(entry.value)) {
                        contentProvider.removePages(entry.key, removeActions, entry.value, currentPage, ReadPageLoadContext(PageInfoUtil.findPaintParams(entry.value, drawStateManager)))
                    }
                }
            }
        } else {
            pageCache[chapterId]?.let { cacheItem ->
                view?.currentPage?.let { currentPage ->
                    if (!PageInfoUtil.containsSpecialPage(cacheItem.pages)) {
                        contentProvider.removePages(chapterId, removeActions, cacheItem.pages, currentPage, ReadPageLoadContext(PageInfoUtil.findPaintParams(cacheItem.pages, drawStateManager)))
                    }
                }
            }
        }
    }

    companion object
}
