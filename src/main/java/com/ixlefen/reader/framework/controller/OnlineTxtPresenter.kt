/*
 * Drives paging for an online text book. It asks OnlineTxtContentProvider to open the book and to
 * load, preload, repaginate and edit chapters, then takes the results back through callbacks such
 * as onPagesLoaded, onChapterLoadSuccess and onChapterLoadFailed and hands the pages to the view.
 * A pending jump target in mJumpingPos is set before a load and is used up when that chapter's
 * pages arrive; createJumpLocationWithAnchor turns it into a page index and a line offset. Cached
 * chapters in pageCache are reused only while their style version matches the current paint
 * params. Loading and failure screens are special pages from the special page listener, numbered
 * by PageNumberCalculatorForOnlineTxt.
 */
package com.ixlefen.reader.framework.controller

import android.text.TextUtils
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.engine.fileparse.ISource
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.engine.repage.insert.type.FullPageInsertAction
import com.ixlefen.reader.engine.repage.insert.type.InsertAction
import com.ixlefen.reader.engine.repage.remove.RemoveAction
import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.callback.IChapterLoadCallback
import com.ixlefen.reader.framework.callback.ILineInserter
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.contract.IReaderContract
import com.ixlefen.reader.framework.controller.buff.BuffState
import com.ixlefen.reader.framework.controller.para.IParaEndSignature
import com.ixlefen.reader.framework.coroutines.YWReaderScope
import com.ixlefen.reader.framework.coroutines.readerDispatcher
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
import com.ixlefen.reader.framework.pageinfo.number.PageNumberCalculatorForOnlineTxt
import com.ixlefen.reader.framework.provider.OnlineTxtContentProvider
import com.ixlefen.reader.framework.specialpage.InsertLineSpecialPageInfoEx
import com.ixlefen.reader.framework.utils.ThreadUtil
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.reader.framework.view.pageflip.PageLocation
import java.util.Vector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Implements IChapterLoadCallback so the content provider can report load start, finished pages
 * and errors back here; loadContent passes this presenter as the callback for every uncached load.
 */
class OnlineTxtPresenter(
    bookInfo: YWReadBookInfo,
    chapterManager: IChapterManager,
    view: IReaderContract.View?,
    pageInterceptor: IPageFormatInterceptor?,
    drawStateManager: DrawStateManager,
    specialPageExListener: ISpecialPageExListener,
    pageGenerationEventListener: NormalPageGenerationEventListener,
    richPageCache: RichPageCache,
    engineContext: EngineContext
) : BasePresenter(
    bookInfo,
    chapterManager,
    null,
    view,
    pageInterceptor,
    drawStateManager,
    specialPageExListener,
    pageGenerationEventListener,
    richPageCache,
    engineContext
), IChapterLoadCallback {

    companion object {
        private const val TAG = "OnlineTxtPresenter"
    }

    /**
     * Jump target that only onChapterLoadSuccess applies, and only when its chapterId equals the
     * loaded chapter. onChapterLoadSuccess and onChapterLoadError both set it to null on a match,
     * so it is used at most once.
     */
    private var mPreloadJumpingPos: QTextPosition? = null

    /**
     * Built from the same constructor arguments as the base presenter. Every load, preload,
     * repagination and line edit in this class goes through this provider.
     */
    private val mContentProvider =
        OnlineTxtContentProvider(
            bookInfo,
            chapterManager,
            pageFormatInterceptor,
            specialPageExListener,
            pageGenerationEventListener,
            richPageCache,
            drawStateManager,
            engineContext
        ).also {
            // Registers this presenter as the provider's line-modified listener, so line changes
            // the provider makes are reported back here.
            it.lineModifiedListener = this
        }

    init {
        // Replaces the base presenter's page number calculator. The loading and failure pages
        // below are numbered through it with assignBufferPageNumbers.
        pageNumberCalculator = PageNumberCalculatorForOnlineTxt(
            bookInfo,
            chapterManager
        )
    }

    /**
     * Pairs a page with its index in the chapter's page list, so filtering by offset keeps the
     * index that PageLocation needs.
     */
    data class FindPage(val page: ReadPageInfo<*>, val pageIndex: Int)

    /**
     * Turns a saved position into a page index plus a line offset within the chapter's pages. It
     * tries these in order: an empty list gives page 0; a special page whose id matches the
     * anchor; then the pages whose range covers chapterOffset. Example: for pages 0–500, 500–1000
     * and 1000–1400, offset 700 matches only index 1, so the result is page 1 with the yPos of the
     * line holding 700.
     */
    private fun createJumpLocationWithAnchor(
        position: QTextPosition,
        pages: Vector<ReadPageInfo<*>>?
    ): PageLocation {
        Logger.info(TAG, "createJumpLocationWithAnchor, pos : $position")
        /**
         * A null or empty page list sends the jump to the chapter's first page, with no line
         * offset.
         */
        if (pages.isNullOrEmpty()) {
            Logger.info(TAG, "createJumpLocationWithAnchor, pages.isNullOrEmpty()")
            return PageLocation(position.chapterId, 0)
        }
        val chapterId = position.chapterId
        // 特殊页优先按锚点定位
        if (PageInfoUtil.containsSpecialPage(pages as List<ReadPageInfo<QTextPage>>)) {
            pages.forEachIndexed { index, p ->
                if (p is SpecialReadPageInfo && p.pageInfoEx.pageId == position.specialAnchor) {
                    return PageLocation(chapterId, index)
                }
            }
        }
        /**
         * A page covers the offset when relStart ≤ offset < relEnd, or when it is empty and starts
         * exactly at the offset. Example: pages 0–500 and 500–1000 plus an empty page at 500;
         * offset 500 matches both the second page and the empty one, so it goes to the multi-page
         * branch.
         */
        val findPages = pages.mapIndexed { index, page -> FindPage(page, index) }.filter {
            (it.page.relStart <= position.chapterOffset && it.page.relEnd > position.chapterOffset) ||
                (it.page.relStart == it.page.relEnd && position.chapterOffset == it.page.relStart)
        }
        /**
         * No page covers the offset. An offset before the first page is clamped to page 0, and one
         * at or past the last page's end is clamped to the last page. An offset that falls in a
         * gap between pages drops through to the default location at the bottom.
         */
        if (findPages.isEmpty()) {
            Logger.info(TAG, "createJumpLocationWithAnchor, findPages.isEmpty()")
            val firstPage = pages.firstOrNull()
            if (firstPage != null && position.chapterOffset < firstPage.relStart) {
                Logger.info(TAG, "createJumpLocationWithAnchor, chapterOffset < startBuffPos")
                val location = PageLocation(position.chapterId, 0)
                location.offset = getLineIndexForOffset(firstPage, position.chapterOffset)
                return location
            }
            val lastPage = pages.lastOrNull()
            if (lastPage != null && position.chapterOffset >= lastPage.relEnd) {
                Logger.info(TAG, "createJumpLocationWithAnchor, chapterOffset >= endBuffPos")
                // pages is known to be non-empty here, so size - 1 is never below 0; the max only
                // guards the index.
                val location = PageLocation(position.chapterId, Math.max(0, pages.size - 1))
                location.offset = getLineIndexForOffset(lastPage, position.chapterOffset)
                return location
            }
        } else if (findPages.size == 1) {
            val findPage = findPages.firstOrNull()
            if (findPage != null) {
                Logger.info(TAG, "createJumpLocationWithAnchor, findPages.size == 1")
                val location = PageLocation(position.chapterId, Math.max(0, findPage.pageIndex))
                location.offset = getLineIndexForOffset(findPage.page, position.chapterOffset)
                return location
            }
        } else if (findPages.size > 1) {
            // Several pages cover the offset, for example empty pages that share one relStart. The
            // anchor decides between them, and a null result falls back to the first match below.
            val location = createPageLocationInMultiPages(findPages, position)
            if (location != null) {
                Logger.info(TAG, "createJumpLocationWithAnchor, location in multiPages : $location")
                return location
            }
        }
        Logger.info(
            TAG,
            "createJumpLocationWithAnchor, create default location $position pageIndex=${findPages.firstOrNull()?.pageIndex}"
        )
        /**
         * Reached for gap offsets or an unresolved multi-page match. It uses the first match if
         * there is one; otherwise it uses page 0 with offset 0, because getLineIndexForOffset
         * returns 0 for a null page.
         */
        val location = PageLocation(position.chapterId, findPages.firstOrNull()?.pageIndex ?: 0)
        location.offset = getLineIndexForOffset(findPages.firstOrNull()?.page, position.chapterOffset)
        Logger.info(
            TAG,
            "createJumpLocationWithAnchor, PL=$location offset=${location.offset} page=${findPages.firstOrNull()}"
        )
        return location
    }

    /**
     * Chooses among pages that all cover the offset by looking for lines whose lineKind equals
     * specialAnchor. A null or empty anchor gives null. An anchor with no matching page falls back
     * to the first covering page, one match uses that page, and several matches use the last one.
     * Example: covering pages at indices 3, 4 and 5 with anchored lines on 4 and 5 give index 5.
     */
    private fun createPageLocationInMultiPages(
        findPages: List<FindPage>,
        position: QTextPosition
    ): PageLocation? {
        Logger.info(TAG, "createPageLocationInMultiPages")
        val specialAnchor = position.specialAnchor
        if (!specialAnchor.isNullOrEmpty()) {
            Logger.info(TAG, "createJumpLocationWithAnchor, anchor = $specialAnchor")
            val anchorPages = findPages.filter {
                // A page whose page or lineInfos is null counts as having zero anchored lines, so
                // it is never picked as an anchor page.
                val size = it.page.page?.lineInfos?.filter { line ->
                    TextUtils.equals(line.lineKind, specialAnchor)
                }?.size ?: 0
                size > 0
            }
            if (anchorPages.isEmpty()) {
                val location = PageLocation(position.chapterId, findPages.first().pageIndex)
                location.offset = getLineIndexForOffset(findPages.first().page, position.chapterOffset)
                return location
            }
            if (anchorPages.size == 1) {
                val location = PageLocation(position.chapterId, anchorPages.first().pageIndex)
                location.offset = getLineIndexForOffset(anchorPages.first().page, position.chapterOffset)
                return location
            }
            if (anchorPages.size > 1) {
                val location = PageLocation(position.chapterId, anchorPages.last().pageIndex)
                location.offset = getLineIndexForOffset(anchorPages.last().page, position.chapterOffset)
                return location
            }
        }
        return null
    }

    /**
     * Returns the yPos, cut to Int, of the first line with chapterEndLong ≤ offset <
     * chapterEndOffset; callers store it in PageLocation.offset. Example: lines spanning [0,40) at
     * yPos 0 and [40,80) at yPos 32.5 with offset 50 give 32. A null page, offset 0, no lines or
     * no matching line all give 0.
     */
    private fun getLineIndexForOffset(
        pageInfo: ReadPageInfo<*>?,
        offset: Long
    ): Int {
        if (pageInfo == null || offset == 0L) {
            return 0
        }
        val readLines = pageInfo.lines
        if (readLines.isNullOrEmpty()) {
            return 0
        }
        readLines.forEach {
            if (it.chapterEndLong <= offset && it.chapterEndOffset > offset) {
                return it.yPos.toInt()
            }
        }
        return 0
    }

    /**
     * Lets the page format interceptor add whole special pages to a chapter's page list, then
     * rebuilds the passed Vector in place. Existing ReadPageInfo objects are kept for pages that
     * are still present, matched with ==. Pages the inserter added are wrapped in a new
     * SpecialReadPageInfo. Both load-failure paths call this before numbering the pages.
     */
    private fun insertSpecialLinesIntoPages(
        chapterId: Long,
        pages: Vector<ReadPageInfo<*>>
    ) {
        // Every entry's page is cast to QTextPage, so each info passed in must carry one or the
        // cast throws.
        val pageList = pages.map { it.page as QTextPage }.toMutableList()
        pageFormatInterceptor?.interceptPages(pageList, bookId, chapterId, object : ILineInserter {
            override fun insertLines(insertLines: MutableList<QTextSpecialLineInfo>?) {
                insertLines?.forEach(this::insertLine)
            }

            // Each insert works on a copy and then writes it back into pageList, so later inserts
            // see earlier ones and their shifted indexes. Only FullPageInsertAction is handled.
            // REPLACE swaps the page at pageIndex, BEFORE inserts at it and AFTER inserts just
            // after it, each time wrapping the line in a new SpecialPage. Indexes at or past the
            // list size are ignored. Example: with 3 pages, AFTER at index 2 adds a page at index
            // 3.
            override fun insertLine(insertLine: QTextSpecialLineInfo?) {
                insertLine?.let {
                    val oldPages = ArrayList<QTextPage>()
                    oldPages.addAll(pageList)
                    val insertAction = it.insertAction
                    if (insertAction is FullPageInsertAction) {
                        val startIndex = insertAction.pageIndex
                        val type = insertAction.type
                        if (type == InsertAction.ACTION_REPLACE) {
                            if (oldPages.size > startIndex) {
                                val newPage = SpecialPage()
                                oldPages[startIndex] = newPage
                                newPage.lineInfos.add(it)
                            }
                        } else if (type == InsertAction.ACTION_BEFORE) {
                            if (oldPages.size > startIndex) {
                                val newPage = SpecialPage()
                                newPage.lineInfos.add(it)
                                oldPages.add(startIndex, newPage)
                            }
                        } else if (type == InsertAction.ACTION_AFTER) {
                            if (oldPages.size > startIndex) {
                                val newPage = SpecialPage()
                                newPage.lineInfos.add(it)
                                oldPages.add(startIndex + 1, newPage)
                            }
                        }
                    }
                    pageList.clear()
                    pageList.addAll(oldPages)
                }
            }
        })

        // Takes a snapshot of the old infos before the Vector is cleared, so the loop can reuse
        // them by page match.
        val oldPages = arrayListOf<ReadPageInfo<*>>()
        oldPages.addAll(pages)
        pages.clear()
        pageList.forEach {
            // A page with no existing info can only be one the inserter added, and the inserter
            // only creates SpecialPage instances, so the cast holds for those.
            val page = oldPages.find { p -> p.page == it }
                ?: SpecialReadPageInfo(
                    InsertLineSpecialPageInfoEx(),
                    it as SpecialPage,
                    bookInfo,
                    PageInfoUtil.findPaintParams(null, drawStateManager)
                )
            pages.add(page)
        }
    }

    override fun getChapterId2(): String? {
        return bookInfo.bookId
    }

    /**
     * Shows a single loading page as the chapter's visible content: built by the listener, sized
     * with getContentHeight, numbered as a one-page buffer and sent to updatePage at page 0.
     */
    override fun onChapterLoadStart(chapterId: Long) {
        val specialPageInfoEx = specialPageListener.createChapterLoadingPageEx(chapterId)
        val readPageInfo: ReadPageInfo<SpecialPage> = SpecialReadPageInfo(
            specialPageInfoEx,
            bookInfo,
            PageInfoUtil.findPaintParams(null, drawStateManager)
        )
        readPageInfo.chapterId = chapterId
        readPageInfo.lineCount = getContentHeight(
            specialPageInfoEx,
            drawStateManager.paddingLeft
        )
        readPageInfo.pageCategory =
            YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT
        pageNumberCalculator?.assignBufferPageNumbers(
            chapterId,
            listOf(readPageInfo)
        )
        view?.updatePage(chapterId, readPageInfo, PageLocation(chapterId, 0))
    }

    /**
     * Builds the same loading page as onChapterLoadStart but hands it to updateBuffPage, which
     * does not move the reader. preloadNeighborChapters calls it for uncached neighbours.
     */
    override fun onChapterLoadStart2(chapterId: Long) {
        val specialPageInfoEx = specialPageListener.createChapterLoadingPageEx(chapterId)
        val readPageInfo: ReadPageInfo<SpecialPage> = SpecialReadPageInfo(
            specialPageInfoEx,
            bookInfo,
            PageInfoUtil.findPaintParams(null, drawStateManager)
        )
        readPageInfo.chapterId = chapterId
        readPageInfo.lineCount = getContentHeight(
            specialPageInfoEx,
            drawStateManager.paddingLeft
        )
        readPageInfo.pageCategory =
            YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT
        pageNumberCalculator?.assignBufferPageNumbers(
            chapterId,
            listOf(readPageInfo)
        )
        view?.updateBuffPage(
            chapterId,
            readPageInfo
        )
    }

    /**
     * Pages from the provider take the same path as a cache hit in loadContent, so
     * onChapterPagesReady uses up mJumpingPos.
     */
    override fun onPagesLoaded(chapterId: Long, pages: Vector<ReadPageInfo<*>>?) {
        onChapterPagesReady(chapterId, pages, mJumpingPos)
    }

    /**
     * The jump location is computed from pagesInChapter, while the pages given to prependPages are
     * read from pageCache. With no matching preload target the view gets a null jump location.
     */
    override fun onChapterLoadSuccess(
        chapterId: Long,
        pagesInChapter: Vector<ReadPageInfo<*>>?
    ) {
        val content = pageCache?.get(chapterId)
        var jumpingLocation: PageLocation? = null
        val preloadPosition = mPreloadJumpingPos
        if (preloadPosition != null && preloadPosition.chapterId == chapterId) {
            jumpingLocation = createJumpLocationWithAnchor(preloadPosition, pagesInChapter)
            mPreloadJumpingPos = null
        }
        view?.prependPages(chapterId, content?.pages, jumpingLocation)
    }

    /**
     * Builds failure pages from the listener, lets the interceptor insert extra special pages,
     * numbers them, and then sets chapter id, height and category on each. A matching
     * mPreloadJumpingPos is dropped without being applied, and the pages are appended to the view.
     */
    override fun onChapterLoadError(
        chapterId: Long,
        code: Int,
        msg: String,
        data: List<*>?
    ) {
        val pages = Vector<ReadPageInfo<*>>()
        @Suppress("UNCHECKED_CAST")
        val readPages = specialPageListener.createChapterLoadFailedPageEx(chapterId, code, msg, data as List<Any>?)
        readPages.forEach {
            val info = SpecialReadPageInfo(
                it,
                bookInfo,
                PageInfoUtil.findPaintParams(null, drawStateManager)
            )
            pages.add(info)
        }
        insertSpecialLinesIntoPages(chapterId, pages)
        pageNumberCalculator?.assignBufferPageNumbers(
            chapterId,
            pages
        )
        pages.forEach {
            it.chapterId = chapterId
            it.lineCount =
                getContentHeight(it.pageInfoEx, drawStateManager.paddingLeft)
            it.pageCategory =
                YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT
        }
        val preloadPosition = mPreloadJumpingPos
        if (preloadPosition != null && preloadPosition.chapterId == chapterId) {
            mPreloadJumpingPos = null
        }
        view?.appendPages(chapterId, pages)
    }

    /**
     * pageInfoExKind 1 is treated as a loading page, as in isLoadingPage. With no current page,
     * count defaults to 1 and index to 0.
     */
    protected fun checkPageState() {
        val count = view?.currentPage?.pageIndex?.buffPageSize ?: 1
        val index = view?.currentPage?.pageIndex?.pageIndexInBuff ?: 0
        Logger.info("OnlineTxtPresenter","checkPageState(),chapterId:${getCurrentPageId()}, ${getLastVisibleChapterId()} pagerSize:$count,pageIndex:$index")
        val pageInfoExKind = view?.currentPage?.pageInfoExKind ?: 0
        val isSpecialPage = pageInfoExKind == 1
        // With a positive buffer size, only the buffer's last page counts as text-ready. The
        // book's last page also needs hasChapterItem(getLastVisibleChapterId()) to be false.
        // Example: count 5, index 4 and hasChapterItem false give last-page true and text-ready
        // true.
        if (count > 0) {
            if (pageInfoExKind == 1) {
                setLastPageInBook(false)
                setTextReady(false)
            } else {
                setLastPageInBook(!hasChapterItem(getLastVisibleChapterId()) && index == count - 1)
                setTextReady(index == count - 1)
            }
        } else {
            // Reached only when buffPageSize is 0 or less. Text-ready then needs index to equal
            // count, for example 0 and 0.
            setLastPageInBook(!hasChapterItem(getLastVisibleChapterId()))
            setTextReady(index == count)
        }
        // Both the first-page and the preloading flags need a non-loading page at buffer index 0.
        // The first-page flag also needs hasNextChapter to be false for the current chapter.
        setFirstPageInBook(!isSpecialPage && !hasNextChapter(getCurrentPageId()) && index == 0)
        setPreloading(!isSpecialPage && index == 0)
    }

    /**
     * Recomputes the four page-state flags every time the view reports a page change.
     */
    override fun notifyPageChanged() {
        checkPageState()
    }

    /**
     * The same operator goes to the base presenter and to the provider, so both see the same
     * paragraph-end signature operator.
     */
    override fun setParaEndOperator(paraEndSignatureController: IParaEndSignature.Operator) {
        super.setParaEndOperator(paraEndSignatureController)
        mContentProvider.signatureOperator = paraEndSignatureController
    }

    /**
     * Returns the chapter of the page that holds the first completely visible line, comparing
     * lines with ==. When no page holds it, the first current page's chapter is used. A missing
     * view or no pages give 0.
     */
    override fun getCurrentPageId(): Long {
        val curVisibleLine = view?.firstCompletelyVisibleLine//左边界
        val pages = view?.getCurrentPages(true)
        val chapterId = pages?.firstOrNull {
            it.lines.any { line -> curVisibleLine == line  }
        }?.chapterId ?: pages?.firstOrNull()?.chapterId
        return chapterId ?: 0
    }

    /**
     * Mirror of getCurrentPageId, using the last completely visible line. When no page holds it,
     * the last current page's chapter is used; otherwise the result is 0.
     */
    fun getLastVisibleChapterId():Long {
        val curVisibleLine = view?.lastCompletelyVisibleLine//右边界
        val pages = view?.getCurrentPages(true)
        val chapterId = pages?.firstOrNull {
            it.lines.any { line -> curVisibleLine == line  }
        }?.chapterId ?: pages?.lastOrNull()?.chapterId
        return chapterId ?: 0
    }

    /**
     * Uses the same kind-1 rule as checkPageState. A null view or current page gives false.
     */
    override fun isChapterLoading(): Boolean {
        Logger.info(TAG, "isLoadingPage(),view?.currentPage?.pageInfoExKind:${view?.currentPage?.pageInfoExKind}")
        return view?.currentPage?.pageInfoExKind == 1
    }

    /**
     * Passes provider-reported insertions straight to the view; cache and jump state are not
     * touched here.
     */
    override fun onLineInserted(
        chapterId: Long,
        pages: Vector<ReadPageInfo<*>>
    ) {
        view?.onLineInserted(chapterId, pages)
    }

    /**
     * Passes removed page indexes and the chapter's remaining pages to the view unchanged.
     */
    override fun onLinesRemoved(
        chapterId: Long,
        removedPageIndex: ArrayList<Int>,
        pages: Vector<ReadPageInfo<*>>
    ) {
        view?.onLinesRemoved(chapterId, removedPageIndex, pages)
    }

    /**
     * Returns false when hasChapterItem(requestId) is false. After that, the cache lookup uses the
     * chapter before getCurrentPageId(), and null or empty cached pages give false.
     */
    override fun isChapterCached(requestId: Long): Boolean {
        if (!hasChapterItem(requestId)) {
            return false
        }
        val previousChapterId = chapterManager.getPreviousChapterId(getCurrentPageId())
        val content = pageCache?.get(previousChapterId)
        return !content?.pages.isNullOrEmpty()
    }

    /**
     * Returns false when hasNextChapter(chapterId) is false. After that, the cache lookup uses the
     * chapter after getCurrentPageId(), and null or empty cached pages give false.
     */
    override fun hasChapter(chapterId: Long): Boolean {
        if (!hasNextChapter(chapterId)) {
            return false
        }
        val nextChapterId = chapterManager.getNextChapterId(getCurrentPageId())
        val content = pageCache?.get(nextChapterId)
        return !content?.pages.isNullOrEmpty()
    }

    /**
     * For a non-null page: when hasNextChapter is true and the manager returns a real next id, it
     * starts preloading that chapter and returns ON_LOADING; otherwise it returns NO_MORE. A null
     * page gives null. Each preload gets its own ChapterPreloadCallback.
     */
    override fun getPreviousBuffState(pageInfo: ReadPageInfo<*>?): BuffState? {
        val buffState = if (pageInfo != null) {
            var state: BuffState? = null
            val chapterId = pageInfo.chapterId
            if (hasNextChapter(chapterId)) {
                val nextChapterId = chapterManager.getNextChapterId(chapterId)
                if (nextChapterId != IChapterManager.NO_CHAPTER_ID) {
                    mContentProvider.preLoadChapter(
                        nextChapterId,
                        ChapterPreloadCallback(),
                        ReadPageLoadContext(
                            PageInfoUtil.findPaintParams(
                                null,
                                drawStateManager
                            )
                        )
                    )
                    state = BuffState.ON_LOADING
                }
            }
            state ?: BuffState.NO_MORE
        } else {
            null
        }
        return buffState
    }

    /**
     * Same pattern as getPreviousBuffState, but gated on hasChapterItem and preloading the
     * previous chapter id. It returns ON_LOADING only when that id is not NO_CHAPTER_ID.
     */
    override fun getNextBuffState(buffPageInfo: ReadPageInfo<*>?): BuffState? {
        val nextState = if (buffPageInfo != null) {
            var state: BuffState? = null
            val chapterId = buffPageInfo.chapterId
            if (hasChapterItem(chapterId)) {
                val previousChapterId = chapterManager.getPreviousChapterId(chapterId)
                if (previousChapterId != IChapterManager.NO_CHAPTER_ID) {
                    mContentProvider.preLoadChapter(
                        previousChapterId,
                        ChapterPreloadCallback(),
                        ReadPageLoadContext(
                            PageInfoUtil.findPaintParams(
                                null,
                                drawStateManager
                            )
                        )
                    )
                    state = BuffState.ON_LOADING
                }
            }
            state ?: BuffState.NO_MORE
        } else {
            null
        }
        return nextState
    }

    /**
     * Reloads a chapter. A pending jump for a different chapter is dropped, and a jump for this
     * chapter is kept so the reload lands on it. The whole page cache is cleared, not only this
     * chapter, before loadContent runs.
     */
    override fun onChapterLoaded(chapterId: Long) {
        super.onChapterLoaded(chapterId)
        Logger.info(TAG, "reLoadChapterContent $chapterId")

        if (mJumpingPos?.chapterId != chapterId) {
            mJumpingPos = null
            Logger.info(TAG, "reLoadChapterContent  clear mJumpingPos")
        }

        pageCache?.clear()
        loadContent(chapterId)
    }

    /**
     * Asks the provider to refresh, then launches a coroutine on readerDispatcher that sends
     * whatever pageCache now holds for the chapter to the view. A null entry is sent as null
     * pages.
     */
    override fun refresh(bookId: String, chapterId: Long, forceRefresh: Boolean) {
        mContentProvider.refresh(bookId, chapterId, forceRefresh)
        YWReaderScope.scope.launch(Dispatchers.readerDispatcher) {
            Logger.info(TAG, "refreshParaEndSignatures(),chapterId:$chapterId,trigger refreshScreen")
            val content = pageCache?.get(chapterId)
            view?.onChapterPagesLoaded(chapterId, content?.pages)
        }
    }

    /**
     * Paint params come from the old reference pages when there are any, and from the new page
     * list otherwise; the provider repaginates with those params.
     */
    override fun getPageBundles(
        oldChapterId: Long,
        oldReferencePages: List<ReadPageInfo<QTextPage>>?,
        rePageList: List<ReadPageInfo<QTextPage>>
    ): PageItemBundles {
        val paintParams = if (oldReferencePages.isNullOrEmpty()) {
            PageInfoUtil.findPaintParams(
                rePageList,
                drawStateManager
            )
        } else {
            PageInfoUtil.findPaintParams(
                oldReferencePages,
                drawStateManager
            )
        }
        return mContentProvider.repaginate(
            oldChapterId,
            oldReferencePages,
            rePageList,
            ReadPageLoadContext(paintParams)
        )
    }

    /**
     * NO_CHAPTER_ID means the removal affects every chapter. The cache is cleared, even when there
     * is no current page, and then each buffered chapter in the view that has no special page is
     * updated through the provider. Otherwise only the cached pages of the affected chapter are
     * updated. Both branches stop when the view has no current page.
     */
    override fun onRemoveActions(
        affectedChapterId: Long,
        actions: MutableList<RemoveAction>?
    ) {
        super.onRemoveActions(affectedChapterId, actions)
        if (IChapterManager.NO_CHAPTER_ID == affectedChapterId) {
            pageCache?.clear()
            val currentPage = view?.currentPage ?: return

            view?.getAllBuffPage()?.forEach {
                if (!PageInfoUtil.containsSpecialPage(it.value)) {
                    mContentProvider.onLinesRemoved(
                        it.key, actions, it.value,
                        currentPage,
                        ReadPageLoadContext(
                            PageInfoUtil.findPaintParams(
                                it.value,
                                drawStateManager
                            )
                        )
                    )
                }
            }
        } else {
            val currentPage = view?.currentPage ?: return
            val pageContent =
                pageCache?.get(affectedChapterId)

            if (pageContent != null && !PageInfoUtil.containsSpecialPage(pageContent.pages)) {
                mContentProvider.onLinesRemoved(
                    affectedChapterId, actions, pageContent.pages,
                    currentPage,
                    ReadPageLoadContext(
                        PageInfoUtil.findPaintParams(
                            pageContent.pages,
                            drawStateManager
                        )
                    )
                )
            }
        }
    }

    /**
     * Acts only when the interceptor asks for cached pages. For each of the next and previous
     * chapters that exists and that the provider has not cached, it shows a loading page through
     * onChapterLoadStart2; this method starts no load itself.
     */
    private fun preloadNeighborChapters(chapterId: Long) {
        if (pageFormatInterceptor?.needCachePages() == true) {
            var nextId = chapterManager.getNextChapterId(chapterId)

            if (nextId != IChapterManager.NO_CHAPTER_ID && !mContentProvider.isChapterCached(nextId)) {
                onChapterLoadStart2(nextId)
            }

            nextId = chapterManager.getPreviousChapterId(chapterId)
            if (nextId != IChapterManager.NO_CHAPTER_ID && !mContentProvider.isChapterCached(nextId)) {
                onChapterLoadStart2(nextId)
            }
        }
    }

    /**
     * 只加载当前章节
     */
    protected fun loadContent(chapterId: Long): Boolean {

        // Nothing loads before the provider reports the book open; the method returns false, the
        // same value as a cache miss.
        if (!isBookOpen()) {
            Logger.warn(TAG, "loadContent, isBookOpen = false")
            return false
        }

        //预加载周围章节
        preloadNeighborChapters(chapterId)


        // A cached chapter is reused only when the styleVersion of its pages' paint params equals
        // the current layout's. Otherwise its pageCache entry is removed and the chapter is loaded
        // again. Example: pages cached at version 2 while the layout is at 3 cause a reload.
        var isCache = mContentProvider.isChapterCached(chapterId)
        //check 章节是否使用了新的段落样式，并检查是否需要重新加载
        if (isCache) {
            val pageContent = pageCache
                ?.get(chapterId)
            if (pageContent != null) {
                val cacheParams = pageContent.pages
                val paintParams = drawStateManager?.layoutPaintParams?.styleVersion
                val oldParams = PageInfoUtil.findPaintParams(
                    cacheParams,
                    drawStateManager
                )?.styleVersion
                if (oldParams != paintParams) {
                    pageCache?.remove(chapterId)
                    isCache = false
                }
            }
        }

        // On a cache hit, the normal listener's start, content and measure events are replayed at
        // once. The loading page and then the cached pages are each queued through
        // ThreadUtil.post, in that order.
        if (isCache) {
            val listener = normalPageListener

            listener.onChapterLoadStart(chapterId, false)
            ThreadUtil.post {
                onChapterLoadStart(chapterId)
            }
            listener.onChapterContentLoaded(chapterId, false)
            listener.onChapterMeasureStart(chapterId, false)
            listener.onChapterMeasureSuccess(chapterId, false)
            ThreadUtil.post {
                val pageContent = pageCache
                    ?.get(chapterId)
                val pages = pageContent?.pages
                onChapterPagesReady(chapterId, pages, mJumpingPos)
            }
        } else {
            // On a cache miss, the provider loads with this presenter as the callback, so the
            // results come back through this class's callback methods.
            mContentProvider.loadChapterContent(
                chapterId,
                false,
                this,
                ReadPageLoadContext(
                    PageInfoUtil.findPaintParams(
                        null,
                        drawStateManager
                    )
                )
            )
        }
        // Returns true only on a cache hit; it does not report whether a later load succeeds.
        return isCache
    }

    /**
     * Used for failure pages. A pending jump for this chapter is resolved against the error pages
     * and cleared. The view then gets the pages together with the exception, and neighbours are
     * preloaded when the interceptor caches pages.
     */
    protected fun notifyPageLoadResult(
        requestId: Long, errorPage: Vector<ReadPageInfo<*>>, bookException: YWReaderException?
    ) {
        var jumpLocation: PageLocation? = null
        mJumpingPos?.let { pos ->
            if (requestId == pos.chapterId) {
                jumpLocation = createJumpLocationWithAnchor(pos, errorPage)
                mJumpingPos = null
            }
        }
        view?.onLoadPagesResult(requestId, errorPage, jumpLocation, bookException)

        if (pageFormatInterceptor?.needCachePages() == true) {
            mContentProvider.preLoadAroundChapters(
                requestId,
                ChapterPreloadCallback(),
                ReadPageLoadContext(
                    PageInfoUtil.findPaintParams(
                        null,
                        drawStateManager
                    )
                )
            )
        }
    }

    /**
     * Resolves mJumpingPos against the passed pages but adds pageCache's pages to the view;
     * curPosition is not read. Clearing mJumpingPos once it is used means later page arrivals for
     * the same chapter do not jump again.
     */
    protected fun onChapterPagesReady(
        chapterId: Long,
        pages: Vector<ReadPageInfo<*>>?,
        curPosition: QTextPosition?
    ) {
        val pageContent = pageCache?.get(chapterId)
        var jumpingLocation: PageLocation? = null
        val pos = mJumpingPos
        if (pos != null && chapterId == pos.chapterId) {
            jumpingLocation = createJumpLocationWithAnchor(pos, pages)
            mJumpingPos = null
        }
        view?.addPages(chapterId, pageContent?.pages, jumpingLocation)

        if (pageFormatInterceptor?.needCachePages() == true) {
            mContentProvider.preLoadAroundChapters(
                chapterId,
                ChapterPreloadCallback(),
                ReadPageLoadContext(PageInfoUtil.findPaintParams(null, drawStateManager))
            )
        }
    }

    /**
     * Positions are compared only by chapter order from the chapter manager.
     */
    override fun comparePosition(
        aChapterId: Long,
        bChapterId: Long
    ): Int {
        return chapterManager.compareChapterIds(aChapterId, bChapterId)
    }

    /**
     * Opens the book through the provider, reports the result, and returns whether opening
     * succeeded.
     */
    fun loadBookMetadata(): Boolean {
        val bookInfo = mContentProvider.openBook()
        reportLoadEvent(bookInfo)
        return bookInfo
    }

    /**
     * Sets isPageLoading and clears isChapterLoading. When the chapter's first page is not
     * visible, it stores a jump target holding only the chapter id and loads the chapter. It
     * returns false when the page is already visible, and otherwise returns loadContent's
     * cache-hit result.
     */
    override fun loadChapter(chapterId: Long): Boolean {
        isPageLoading = true
        isChapterLoading = false
        val location = PageLocation(chapterId, 0)
        // 是否展示
        if (view?.isPageVisible(location) != true) {
            val pos = QTextPosition()
            mJumpingPos = pos
            pos.chapterId = chapterId
            val loadSuccess = loadContent(chapterId)
            Logger.info("OnlineTxtPresenter", "切到下一章，下一章id：$chapterId,是否有缓存：$loadSuccess")
            return loadSuccess
        }
        return false
    }

    /**
     * Runs in YWReaderScope. It shows loading, opens the book, and on success hides loading,
     * notifies the listener and applies pos with setPosition. On failure it shows an error and
     * notifies the listener; hideLoading is called only on success.
     */
    override fun openBook(listener: OnOpenBookListener?, pos: QTextPosition) {
        YWReaderScope.scope.launch {
            view?.showLoading()
            listener?.onBookOpenStart()
            view?.showMessage(
                bookInfo.bookId,
                bookInfo.bookName,
                bookInfo.bookFormatType,
                bookInfo.isOnlineBook
            )

            val bookSuccess = loadBookMetadata()

            reportLoadEventWithState(bookSuccess)
            if (bookSuccess) {
                view?.hideLoading()
                listener?.onBookOpened()
                setPosition(pos)
            } else {
                val exception = YWReaderException(
                    10002,
                    "read metadata failed"
                )
                view?.showError(exception)
                listener?.onOpenBookError(exception)
            }
        }
    }

    /**
     * Rebuilds the jump target from what is on screen, resets the view and reloads the chapter. A
     * non-text page gets offset -1, which is later replaced by a pending jump's offset for the
     * same chapter, or else clamped to 0. Example: a special page in chapter 12 with mJumpingPos
     * at chapter 12, offset 300, gives a reload to offset 300 with that page's id as the anchor.
     */
    override fun reload() {
        val curVisibleLine = view?.firstCompletelyVisibleLine//左边界
        val page = view?.currentPage ?: return
        val position = QTextPosition().apply {
            specialAnchor = curVisibleLine?.lineInfo?.lineKind
        }
        // pageInfoExKind 3 is handled as a text page. Any other page is recorded by its page id,
        // with offset -1 marking that it has no text offset.
        if (page.pageInfoExKind != 3) {
            position.setRelativeOffset(page.chapterId, -1L)
            position.specialAnchor = page.pageInfoEx.pageId
        } else {
            if (curVisibleLine != null) {
                // The visible line's pageOffset and chapterEndLong are passed as the two
                // setRelativeOffset arguments, the same pair getCurrentPosition uses.
                position.setRelativeOffset(curVisibleLine.pageOffset, curVisibleLine.chapterEndLong)
            } else {
                position.setRelativeOffset(page.chapterId, page.relStart)
                position.specialAnchor = page.pageInfoEx.pageId
            }
        }

        val chapterId = position.chapterId
        var chapterOffset = position.chapterOffset

        if (chapterOffset < 0) {
            mJumpingPos?.let {
                if (chapterId == it.chapterId) {
                    chapterOffset = it.chapterOffset
                }
            }
        }

        val pos = QTextPosition()
        pos.setRelativeOffset(chapterId, Math.max(chapterOffset, 0L))
        pos.specialAnchor = position.specialAnchor
        mJumpingPos = pos

        view?.reInit()

        // The view is reset even when the book is not open; only the reload itself needs an open
        // book.
        if (isBookOpen()) {
            onChapterLoaded(chapterId)
        }
    }

    fun isBookOpen(): Boolean {
        return mContentProvider.isBookOpened
    }

    /**
     * Builds pages the same way as onChapterLoadError, but sends them through
     * notifyPageLoadResult. That applies mJumpingPos and passes a YWReaderException built from
     * code, msg and dataArray.
     */
    override fun onChapterLoadFailed(
        requestId: Long,
        code: Int,
        msg: String,
        dataArray: List<Any>?
    ) {
        val pages = Vector<ReadPageInfo<*>>()
        val readPages = specialPageListener.createChapterLoadFailedPageEx(requestId, code, msg, dataArray)
        readPages.forEach {
            val info = SpecialReadPageInfo(
                it,
                bookInfo,
                PageInfoUtil.findPaintParams(null, drawStateManager)
            )
            pages.add(info)
        }
        insertSpecialLinesIntoPages(requestId, pages)
        pageNumberCalculator?.assignBufferPageNumbers(
            requestId,
            pages
        )
        pages.forEach {
            it.chapterId = requestId
            it.lineCount =
                getContentHeight(it.pageInfoEx, drawStateManager.paddingLeft)
            it.pageCategory =
                YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT
        }
        notifyPageLoadResult(requestId, pages, YWReaderException(code, msg, null, dataArray))
    }

    /**
     * Skipped when the cached chapter already contains a special page. Otherwise the provider
     * rebuilds the chapter's pages with the new lines, using the cached pages' paint params;
     * oldPages may be null and is passed on as it is.
     */
    override fun onSpecialLinesInserted(
        chapterId: Long,
        insertLines: List<QTextSpecialLineInfo>
    ) {
        val pageContent = pageCache?.get(chapterId)
        val oldPages = pageContent?.pages
        if (PageInfoUtil.containsSpecialPage(oldPages)) {
            return
        }
        val context = ReadPageLoadContext(
            PageInfoUtil.findPaintParams(oldPages, drawStateManager)
        )
        mContentProvider.replacePages(chapterId, oldPages, insertLines, context)
    }

    /**
     * No ISource is exposed; content is reached only through the content provider.
     */
    override fun getSource(): ISource? {
        return null
    }

    /**
     * Builds a position like reload does, with no side effects. It returns null without current
     * pages. A non-text page gives offset 0, not -1, and only a special page adds its page id as
     * the anchor. A text page with no visible line uses relStart and keeps a null anchor.
     */
    override fun getCurrentPosition(): QTextPosition? {
        val curVisibleLine = view?.firstCompletelyVisibleLine//左边界
        val pageInfo = (view?.getCurrentPages(true))?.firstOrNull() ?: return null
        val position = QTextPosition().apply {
            specialAnchor = curVisibleLine?.lineInfo?.lineKind
        }
        if (pageInfo.pageInfoExKind != 3) {
            position.setRelativeOffset(pageInfo.chapterId, 0L)
            if (pageInfo is SpecialReadPageInfo) {
                position.specialAnchor = pageInfo.pageInfoEx.pageId
            }
        } else if (curVisibleLine != null) {
            position.setRelativeOffset(curVisibleLine.pageOffset, curVisibleLine.chapterEndLong)
        } else {
            position.setRelativeOffset(pageInfo.chapterId, pageInfo.relStart)
        }
        Logger.info(TAG,"getCurrPosition(),qTextPosition:$position")
        return position
    }

    /**
     * Drops the pending jump and the cached pages after the base teardown, so no later callback
     * finds a target.
     */
    override fun destroy() {
        super.destroy()
        mJumpingPos = null
        pageCache?.clear()
    }

    override fun getChapterOffset(requestId: Long): Long {
        return chapterManager.getPreviousChapterId(requestId)
    }

    override fun getNextChapterId(completedChapterId: Long): Long {
        return chapterManager.getNextChapterId(completedChapterId)
    }

    /**
     * Resets the view state and loading flags, makes pos the pending jump and loads its chapter;
     * the jump is applied when the pages arrive.
     */
    override fun onPositionUpdated(pos: QTextPosition) {
        view?.clearInternalState()
        isPageLoading = false
        isChapterLoading = false
        mJumpingPos = pos
        mJumpingPos?.let {
            loadContent(it.chapterId)
        }
    }

    /**
     * Like loadChapter, but sets both loading flags and returns true when the chapter's first page
     * is already visible. Otherwise it returns loadContent's cache-hit result; overShow is not
     * read.
     */
    protected override fun loadPageAt(chapterId: Long, overShow: Boolean): Boolean {
        isChapterLoading = true
        isPageLoading = true
        val location = PageLocation(chapterId, 0)
        return if (view?.isPageVisible(location) != true) {
            val pos = QTextPosition()
            mJumpingPos = pos
            pos.chapterId =chapterId
            loadContent(chapterId)
        } else {
            true
        }
    }

    /**
     * Maps percent to a chapter index as floor((size - 1) * percent). Example: 11 chapters and
     * 0.35 give floor(3.5) = 3, and 1.0 gives the last chapter. An empty chapter list does
     * nothing.
     */
    override fun setFontSize(percent: Float) {
        // 跳转前进行一次清理
        view?.clearInternalState()
        isPageLoading = false
        isChapterLoading = false
        @Suppress("UNCHECKED_CAST")
        val chapterItems = chapterManager.getChapterItems() as List<ChapterItem>
        if (chapterItems.isEmpty()) {
            return
        }
        val index = ((chapterItems.size - 1) * percent).toInt()
        val chapterId = chapterItems[index].chapterId
        Logger.info(TAG, "jumpToPercentWithLoading,chapterId:$chapterId")
        // No jump target is set and nothing loads when that chapter's first page is already
        // visible.
        if (view?.isPageVisible(PageLocation(chapterId, 0)) != true) {
            mJumpingPos = QTextPosition().apply {
                this.chapterId = chapterId
            }
            loadContent(chapterId)
        }
    }
}
