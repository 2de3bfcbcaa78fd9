/*
 * Shows a locally imported plain-text book in the reader view. Absolute text offsets stand in for
 * chapter ids, so every "chapterId" or "bufferId" here is the offset where a buffer starts.
 * openBook opens the content provider on the IO dispatcher and then jumps to the saved position.
 * Each jump stores mJumpingPos, clears view state and asks LocalTxtContentProvider to load text at
 * that offset. The provider calls back into this presenter as IChapterLoadCallback. Loaded pages
 * reach the view with mJumpingPos resolved to a page index; it is cleared once used. The
 * first/last-page flags are then recomputed and neighbouring buffers preloaded. Loading and
 * failure states become special pages built by the special page listener.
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
import com.ixlefen.reader.framework.coroutines.YWReaderScope
import com.ixlefen.reader.framework.entity.SpecialReadPageInfo
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.entity.YwBookType
import com.ixlefen.reader.framework.entity.reader.PageInfoEx
import com.ixlefen.reader.framework.entity.reader.PageItemBundles
import com.ixlefen.reader.framework.entity.reader.page.SpecialPage
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.layout.ReadPageLoadContext
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.manager.OnOpenBookListener
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.pageinfo.number.PageNumberCalculatorForLocalTxt
import com.ixlefen.reader.framework.provider.LocalTxtContentProvider
import com.ixlefen.reader.framework.specialpage.InsertLineSpecialPageInfoEx
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.reader.framework.view.pageflip.PageLocation
import java.util.ArrayList
import java.util.Vector
import kotlin.math.max
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * chapterManager and pageFormatInterceptor must be non-null: both are force-unwrapped during
 * construction and would throw NullPointerException there.
 */
class LocalTxtBookPresenter(
    bookInfo: YWReadBookInfo,
    chapterManager: IChapterManager?,
    view: IReaderContract.View?,
    pageFormatInterceptor: IPageFormatInterceptor?,
    drawStateManager: DrawStateManager,
    specialPageListener: ISpecialPageExListener?,
    pageGenerationEventListener: NormalPageGenerationEventListener,
    richPageCache: RichPageCache,
    engineContext: EngineContext
) : BasePresenter(bookInfo, chapterManager!!, null, view, pageFormatInterceptor, drawStateManager, specialPageListener, pageGenerationEventListener, richPageCache, engineContext), IChapterLoadCallback {

    companion object

    /**
     * Owns the opened text input, the total length (buffLength) and buffer loading; every load,
     * preload, reformat and removal in this class goes through it.
     */
    private var mContentProvider: LocalTxtContentProvider

    /**
     * The whole book counts as a single unit, so the book id is returned instead of a per-chapter
     * id.
     */
    override fun getChapterId2(): String {
        return bookInfo.bookId
    }

    init {
        mContentProvider = LocalTxtContentProvider(
            bookInfo, chapterManager!!, pageFormatInterceptor!!, pageGenerationEventListener,
            richPageCache, drawStateManager, engineContext, specialPageListener
        )
        // Lets the provider report line changes back to this presenter, which forwards them to the
        // view in onLineInserted and onLinesRemoved.
        mContentProvider.lineModifiedListener = this
        // Page numbering for this book type is computed from the book info and the chapter list
        // rather than per loaded chapter.
        this.pageNumberCalculator = PageNumberCalculatorForLocalTxt(bookInfo, chapterManager)
    }

    /**
     * 根据保存位置来查找页
     */
    private fun findPageLocation(position: QTextPosition, pages: Vector<ReadPageInfo<*>>?): PageLocation {
        // 异常情况检测
        if (pages == null || pages.isEmpty()) {
            //如果原定位页清空了，则定位到偏移位置和pageIndex=0
            return PageLocation(position.absoluteOffset, 0)
        }
        //安全起见 pageId匹配
        val pageId = position.specialAnchor
        // Anchor matching runs first. Leading special pages are searched only when the offset is
        // 0, then trailing special pages are searched from the end; a trailing match overwrites a
        // leading one. Example: pages [S(a), N, N, S(a)] at offset 0 with anchor a: the forward
        // scan gives 0, the backward scan gives 3, and 3 is returned.
        if (pageId != null) {
            var location: PageLocation? = null
            //从首页开始匹配特殊页
            if (position.absoluteOffset == 0L && position.specialAnchor != null) {
                for ((index, pageInfo) in pages.withIndex()) {
                    if (pageInfo !is SpecialReadPageInfo) {
                        // The scan stops at the first normal page, so only the leading run of
                        // special pages is examined.
                        break //已经遍历到普通页了，停止遍历
                    }
                    val info = pageInfo.pageInfoEx
                    if (info.pageId == pageId) {
                        //查找到id匹配的特殊页
                        location = PageLocation(position.absoluteOffset, index)
                        break
                    }
                }
            }
            //从末页倒序匹配特殊页，匹配结果优先
            if (pages.lastElement() is SpecialReadPageInfo && position.specialAnchor != null) {
                // Guarded by the last element being special, so the scan covers only the trailing
                // run of special pages, from the end backwards.
                for (i in pages.size - 1 downTo 0) {
                    val pageInfo = pages[i]
                    if (pageInfo !is SpecialReadPageInfo) {
                        break //已经遍历到普通页了，停止遍历
                    }
                    val info = pageInfo.pageInfoEx
                    if (info.pageId == pageId) {
                        //查找到id匹配的特殊页
                        location = PageLocation(position.absoluteOffset, i)
                        break
                    }
                }
            }

            if (location != null) {
                return location
            }
        }

        // Offset fallback: each page is paired with its index so the index survives the filtering
        // below.
        val findPages = pages.mapIndexed { index, page ->
            OnlineTxtPresenter.FindPage(page, index)
        }
        //找出所有开始偏移量为position.absoluteOffset的页
        val filterPages = findPages.filter {
            // Only pages starting exactly at the offset are kept; an offset inside a page matches
            // none of them.
            position.absoluteOffset == it.page.getAbsStart()
        }
        //如果大于1页，则依赖行的lineKind进一步过滤
        if (filterPages.size > 1 && pageId != null && pageId.isNotEmpty()) {
            val detailFilterList = ArrayList<OnlineTxtPresenter.FindPage>()
            filterPages.forEach { findPage ->
                val ids = findPage.page.getPage()?.lineInfos?.count {
                    // A candidate counts when any of its lines has a lineKind equal to the anchor;
                    // a missing page counts as zero lines.
                    TextUtils.equals(it.lineKind, pageId)
                } ?: 0
                if (ids > 0) {
                    detailFilterList.add(findPage)
                }
            }
            // No candidate gives index 0, one gives its index, and several give the last one.
            // Example: pages 2 and 3 both start at 500 and both hold an anchor line, so index 3 is
            // returned.
            return if (detailFilterList.isEmpty()) {
                PageLocation(position.absoluteOffset, 0)
            } else if (detailFilterList.size == 1) {
                PageLocation(position.absoluteOffset, detailFilterList.first().pageIndex)
            } else if (detailFilterList.size > 1) {
                PageLocation(position.absoluteOffset, detailFilterList.last().pageIndex)
            } else {
                PageLocation(position.absoluteOffset, 0)
            }
        }
        return PageLocation(position.absoluteOffset, 0)
    }

    /**
     * Treats the argument as a text offset and finds the chapter whose range [startPoint, next
     * startPoint) contains it; the last chapter ends at buffLength. Example: starts 0, 1000, 5000
     * with buffLength 8000; offset 1200 returns 1.
     */
    private fun findChapterIndex(chapterId: Long): Long {
        val chapterItems = chapterManager.chapterItems
        val currentPage = view?.currentPage
        // With no view or no current page the search is skipped and 0 is returned, the same result
        // as an offset outside every range.
        if (view != null && currentPage != null) {
            val buffLength = mContentProvider.buffLength
            for (i in chapterItems.indices) {
                // A null chapter item is treated as starting at 0, and so is a null next item when
                // computing an end.
                val start = chapterItems[i]?.startPoint ?: 0L
                val end = if (i < chapterItems.size - 1) {
                    (chapterItems[i + 1]?.startPoint ?: 0L)
                } else {
                    buffLength.toLong()
                }
                if (start <= chapterId && end > chapterId) {
                    return i.toLong()
                }
            }
        }

        return 0
    }

    /**
     * Gives the interceptor the raw pages together with an inserter callback. The callback may
     * replace a page with a special page or add one before or after a page. pages is then rebuilt
     * in the resulting order.
     */
    private fun insertSpecialPages(bufferId: Long, pages: Vector<ReadPageInfo<*>>) {
        val pageList = ArrayList<QTextPage>()
        pages.forEach {
            pageList.add(it.getPage())
        }

        // If there is no interceptor, pageList stays as it was and pages is rebuilt unchanged.
        pageFormatInterceptor?.interceptPages(
            pageList, bookId, bufferId,
            object : ILineInserter {
                override fun insertLines(list: List<QTextSpecialLineInfo>?) {
                    list?.forEach {
                        insertLine(it)
                    }
                }

                override fun insertLine(info: QTextSpecialLineInfo?) {
                    if (info == null) {
                        return
                    }
                    // Each inserted line is applied to a copy, and the copy then replaces
                    // pageList. Lines from insertLines are therefore applied one at a time against
                    // the already-updated list.
                    val tempPageList = ArrayList<QTextPage>()
                    tempPageList.addAll(pageList)
                    val action = info.getInsertAction()
                    // Only full-page insert actions change the list; any other action leaves the
                    // pages as they are.
                    if (action is FullPageInsertAction) {
                        val pageIndex: Int = action.pageIndex
                        val type = action.type
                        // Every action needs pageIndex < size, otherwise it is ignored. Example:
                        // with 3 pages, AFTER at index 2 adds a page at index 3, while BEFORE at
                        // index 3 does nothing.
                        if (type == InsertAction.ACTION_REPLACE) {
                            if (tempPageList.size > pageIndex) {
                                val page = SpecialPage()
                                tempPageList[pageIndex] = page
                                page.lineInfos.add(info)
                            }
                        } else if (type == InsertAction.ACTION_BEFORE) {
                            if (tempPageList.size > pageIndex) {
                                val page = SpecialPage()
                                page.lineInfos.add(info)
                                tempPageList.add(pageIndex, page)
                            }
                        } else if (type == InsertAction.ACTION_AFTER) {
                            if (tempPageList.size > pageIndex) {
                                val page = SpecialPage()
                                page.lineInfos.add(info)
                                tempPageList.add(pageIndex + 1, page)
                            }
                        }
                    }
                    pageList.clear()
                    pageList.addAll(tempPageList)
                }

            }
        )
        // Snapshot of the original wrappers, taken before pages is cleared, so they can be matched
        // to surviving page objects.
        val originList = ArrayList<ReadPageInfo<*>>()
        originList.addAll(pages)
        pages.clear()
        for (pageInfo in pageList) {
            // A surviving page keeps its original wrapper through == on the page object; a
            // replaced page's wrapper is dropped.
            var info: ReadPageInfo<*>? = originList.firstOrNull {
                it.getPage() == pageInfo
            }
            if (info == null) {
                // Any page without a wrapper came from the inserter, which only creates
                // SpecialPage, so the cast holds for pages added here.
                info = SpecialReadPageInfo(
                    InsertLineSpecialPageInfoEx(), pageInfo as SpecialPage?, bookInfo,
                    PageInfoUtil.findPaintParams(null, drawStateManager)
                )
            }
            pages.add(info)
        }
    }

    /**
     * With clearHistory the view drops its pages before the provider loads text at the offset. The
     * provider later calls back into this presenter with the result.
     */
    private fun loadChapterContent(
        chapterId: Long, checkCache: Boolean, clearHistory: Boolean
    ) {
        if (clearHistory) {
            view?.clearPages()
        }
        mContentProvider.loadLocalContent(chapterId, checkCache,
            clearHistory, this,
            ReadPageLoadContext(
                PageInfoUtil.findPaintParams(null, drawStateManager)
            )
        )
    }


    /**
     * Builds failure pages from the listener, lets the interceptor insert lines, and assigns page
     * numbers. All positions are then set to the buffer id, so the pages sit at one point that
     * showPages can match against a pending jump.
     */
    override fun onChapterLoadFailed(
        chapterId: Long,
        errCode: Int,
        errMsg: String,
        extraData: List<Any>?,
    ) {
        val specialPages: List<PageInfoEx> =
            specialPageListener.createChapterLoadFailedPageEx(chapterId, errCode, errMsg, extraData)
        val pages = Vector<ReadPageInfo<*>>()
        for (item in specialPages) {
            pages.add(
                SpecialReadPageInfo(
                    item, bookInfo,
                    PageInfoUtil.findPaintParams(null, drawStateManager)
                )
            )
        }
        insertSpecialPages(chapterId, pages)
        pageNumberCalculator?.assignBufferPageNumbers(
            chapterId,
            pages as List<ReadPageInfo<QTextPage?>?>
        )
        for (page in pages) {
            page.setChapterId(chapterId)
            // Line count is derived from the content height of the special page at the current
            // left padding.
            page.setLineCount(getContentHeight(page.pageInfoEx, drawStateManager.paddingLeft))
            page.setPageCategory(YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT)
            page.setPositionType(1)
            page.setAbsStart(chapterId)
            page.setAbsEnd(chapterId)
            page.setRelEnd(chapterId)
            page.setRelStart(chapterId)
        }

        // Delivered through showPages, so a pending jump to this buffer lands on its first page.
        showPages(chapterId, pages, null)
    }

    /**
     * The provider has already recomputed the pages; only the view needs the removed indices and
     * the new list.
     */
    override fun onLinesRemoved(
        chapterId: Long,
        removedPageIndex: ArrayList<Int>,
        pages: Vector<ReadPageInfo<*>>
    ) {
        view?.onLinesRemoved(chapterId, removedPageIndex, pages)
    }

    /**
     * 更新需要的页面的标志
     */
    protected fun updatePageFlags() {
        // Last page in book: the current page ends at or beyond buffLength and is the last page of
        // its buffer. First page: it starts at or before 0 and is page 0. Example: buffLength
        // 8000, end 8000, index 4 of 5 gives last.
        val curPage = view?.currentPage
        val pageIndexInBuff = view?.currentPage?.pageIndex?.pageIndexInBuff ?: 0
        val pageSize = view?.currentPage?.pageIndex?.buffPageSize ?: 1
        if (curPage == null) {
            return
        }

        val start = curPage.getAbsStart()
        val end = curPage.getAbsEnd()
        setLastPageInBook(end >= mContentProvider.buffLength.toLong() && pageIndexInBuff == pageSize - 1)
        setFirstPageInBook(start <= 0 && pageIndexInBuff == 0)
    }

    /**
     * Always false: local text loads are not tracked as chapter loads.
     */
    override fun isChapterLoading(): Boolean {
        return false
    }

    override fun onLineInserted(bufferId: Long, pages: Vector<ReadPageInfo<*>>) {
        view?.onLineInserted(bufferId, pages)
    }

    /**
     * Hands the pages to the view, refreshes the first/last flags, then optionally preloads
     * buffers next to the loaded range.
     */
    override fun onPagesLoaded(chapterId: Long, pages: Vector<ReadPageInfo<*>>?) {
        notifyViewPages(chapterId, pages, null)
        updatePageFlags()

        //判断是否需要加载下一章缓存
        if (pages != null) {
            // Preloading spans from the first page's start to the last page's end and needs the
            // interceptor to ask for cached pages; an empty list skips it.
            if (pageFormatInterceptor.needCachePages() && !pages.isEmpty()) {
                mContentProvider.preLoadAdjacentBuffs(
                    pages.firstElement().getAbsStart(),
                    pages.lastElement().getAbsEnd(),
                    ChapterPreloadCallback(),
                    ReadPageLoadContext(
                        PageInfoUtil.findPaintParams(null, drawStateManager)
                    )
                )
            }
        }
    }

    /**
     * 错误页等特殊页交给界面展示，命中跳转位置时定位到首页
     */
    protected fun showPages(chapterId: Long, pages: Vector<ReadPageInfo<*>>?, exception: YWReaderException?) {
        // Special pages have no real text position, so a pending jump to this buffer simply
        // resolves to index 0 and is then cleared. A jump to another buffer stays pending.
        val jumpingPos = mJumpingPos
        var location: PageLocation? = null
        if (jumpingPos != null) {
            if (chapterId == jumpingPos.absoluteOffset) {
                location = PageLocation(jumpingPos.absoluteOffset, 0)
                mJumpingPos = null
            }
        }
        view?.onLoadPagesResult(chapterId, pages, location, null)
    }

    /**
     * 加载完成的页交给界面展示，命中跳转位置时查找对应页
     */
    protected fun notifyViewPages(chapterId: Long, pages: Vector<ReadPageInfo<*>>?, position: QTextPosition?) {
        // Null pages are ignored and any pending jump is kept. Otherwise a jump matching this
        // buffer is resolved with findPageLocation and cleared before the view adds the pages.
        if (pages != null) {
            val jumpingPos = mJumpingPos
            var location: PageLocation? = null
            if (jumpingPos != null) {
                if (chapterId == jumpingPos.absoluteOffset) {
                    location = findPageLocation(jumpingPos, pages)
                    mJumpingPos = null
                }
            }
            view?.addPages(chapterId, pages, location)
        }
    }

    /**
     * Reformats only the buffered page list keyed by chapterId, and only when it holds no special
     * page. Error and loading buffers never receive inserted lines.
     */
    fun insertLines(chapterId: Long, specialLineInfos: List<QTextSpecialLineInfo>) {
        val allBuffPage = view?.getAllBuffPage()
        if (allBuffPage != null) {
            for ((key, value) in allBuffPage) {
                if (key != chapterId || PageInfoUtil.containsSpecialPage(value)) {
                    continue
                }
                mContentProvider.formatAndNotifyPages(
                    chapterId, value, specialLineInfos,
                    ReadPageLoadContext(
                        PageInfoUtil.findPaintParams(value, drawStateManager)
                    )
                )
            }
        }
    }

    /**
     * Always false; buffers are located by offset, not by chapter.
     */
    override fun hasChapter(chapterId: Long): Boolean {
        return false
    }

    /**
     * Shows a loading placeholder for the buffer. It is stamped like the failure pages, numbered,
     * and placed at index 0 of the buffer.
     */
    override fun onChapterLoadStart(chapterId: Long) {
        val specialPage = specialPageListener.createChapterLoadingPageEx(chapterId)
        val pageInfo = SpecialReadPageInfo(
            specialPage, bookInfo,
            PageInfoUtil.findPaintParams(null, drawStateManager)
        )
        pageInfo.setChapterId(chapterId)
        pageInfo.setLineCount(getContentHeight(specialPage, drawStateManager.paddingLeft))
        pageInfo.setPageCategory(YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT)
        pageInfo.setPositionType(1)
        pageInfo.setAbsStart(chapterId)
        pageInfo.setAbsEnd(chapterId)
        pageInfo.setRelStart(chapterId)
        pageInfo.setRelEnd(chapterId)
        pageNumberCalculator.assignBufferPageNumbers(
            chapterId,
            listOf(pageInfo)
        )
        view?.updatePage(chapterId, pageInfo, PageLocation(chapterId, 0))
    }

    /**
     * Same placeholder as onChapterLoadStart, but sent through updateBuffPage with no page
     * location.
     */
    override fun onChapterLoadStart2(bufferId: Long) {
        val specialPage: PageInfoEx = specialPageListener.createChapterLoadingPageEx(bufferId)
        val pageInfo = SpecialReadPageInfo(
            specialPage, bookInfo,
            PageInfoUtil.findPaintParams(null, drawStateManager)
        )
        pageInfo.setChapterId(bufferId)
        pageInfo.setLineCount(getContentHeight(specialPage, drawStateManager.paddingLeft))
        pageInfo.setPageCategory(YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT)
        pageInfo.setPositionType(1)
        pageInfo.setAbsStart(bufferId)
        pageInfo.setAbsEnd(bufferId)
        pageInfo.setRelStart(bufferId)
        pageInfo.setRelEnd(bufferId)
        pageNumberCalculator.assignBufferPageNumbers(
            bufferId,
            listOf(pageInfo)
        )
        view?.updateBuffPage(bufferId, pageInfo)
    }

    /**
     * Successfully loaded earlier buffers are put in front of the view's existing pages.
     */
    override fun onChapterLoadSuccess(bufferId: Long, pages: Vector<ReadPageInfo<*>>?) {
        view?.prependPages(bufferId, pages, null)
    }

    /**
     * Runs in the reader scope. The UI is put in loading state, the blocking open runs on the IO
     * dispatcher, and the result is reported. Success jumps to pos; failure shows error 10002 to
     * the view and the listener.
     */
    override fun openBook(openBookListener: OnOpenBookListener?, pos: QTextPosition) {
        YWReaderScope.scope.launch {
            view?.showLoading()
            openBookListener?.onBookOpenStart()
            view?.showMessage(
                bookInfo.bookId, bookInfo.bookName,
                bookInfo.bookFormatType, bookInfo.isOnlineBook
            )
            val readMetaSucceed = withContext(Dispatchers.IO) {
                syncReadyState()
            }
            reportLoadEventWithState(readMetaSucceed)
            if (readMetaSucceed) {
                view?.hideLoading()
                openBookListener?.onBookOpened()
                setPosition(pos)
            } else {
                val e = YWReaderException(10002, "read metadata failed")
                view?.showError(e)
                openBookListener?.onOpenBookError(e)
            }
        }
    }

    /**
     * Blocks while the provider opens the text input, so it should run off the main thread as
     * openBook does.
     */
    fun syncReadyState(): Boolean {
        val state = mContentProvider.openBook()
        reportLoadEvent(state)
        return state
    }

    /**
     * Keeps the current offset, falling back to the pending jump when it is 0 or less, clamps it
     * at 0, and keeps the current anchor. This becomes the new pending jump before the view
     * reinitialises.
     */
    override fun reload() {
        val cur = getCurrentPosition()

        var curAbsPosition = cur?.absoluteOffset ?: 0L
        val pageId = getCurrentPosition()?.specialAnchor
        if (curAbsPosition <= 0) {
            curAbsPosition = mJumpingPos?.absoluteOffset ?: 0L
        }
        val newPos = QTextPosition()
        newPos.absoluteOffset = max(curAbsPosition, 0L)
        newPos.specialAnchor = pageId
        mJumpingPos = newPos
        view?.reInit()
        // Reloading only happens once the book is open; otherwise the jump waits for a later load.
        if (isReady()) {
            val position = mJumpingPos
            onChapterLoaded(position?.absoluteOffset ?: 0L)
        }
    }

    /**
     * Starts from buffLength scaled by ratio, but only ever shrinks it. Example: buffLength 10000
     * with ratio 0.5 gives 5000, while ratio 1.5 keeps 10000. The provider's value for that
     * position is then subtracted and the result clamped at 0 before jumping there.
     */
    override fun setFontSize(ratio: Float) {
        try {
            view?.clearInternalState()
            var pos: Int = mContentProvider.buffLength
            val scaled = (pos * ratio).toInt()
            if (scaled <= pos) {
                pos = scaled
            }
            pos -= mContentProvider.getBuffByteLength(pos)
            if (pos < 0) {
                pos = 0
            }
            val position = QTextPosition()
            position.absoluteOffset = pos.toLong()
            onPositionUpdated(position)
        } catch (e: Exception) {
            Logger.exception("LocalTxtBookPresenter", e)
        }
    }

    fun isReady(): Boolean {
        return mContentProvider.isBookOpened
    }

    /**
     * Looks up the chapter item by id and jumps to its start offset; returns false when no item
     * exists.
     */
    override fun loadChapter(chapterId: Long): Boolean {
        val item = chapterManager.getChapterItem(chapterId)
        if (item != null) {
            val position = QTextPosition()
            position.absoluteOffset = item.startPoint
            onPositionUpdated(position)
            return true
        }
        return false
    }

    override fun isChapterCached(chapterId: Long): Boolean {
        return false
    }

    override fun refresh(source: String?, chapterId: Long, asc: Boolean) {

    }

    /**
     * Same failure pages as onChapterLoadFailed, but appended after the view's pages and not
     * routed through showPages, so no pending jump is resolved here.
     */
    override fun onChapterLoadError(
        bufferId: Long,
        errCode: Int,
        errMsg: String,
        exList: List<*>?
    ) {
        val pages = Vector<ReadPageInfo<*>>()
        val specialPages: List<PageInfoEx> =
            specialPageListener.createChapterLoadFailedPageEx(bufferId, errCode, errMsg, exList as List<Any?>?)
        for (info in specialPages) {
            pages.add(
                SpecialReadPageInfo(
                    info, bookInfo,
                    PageInfoUtil.findPaintParams(null, drawStateManager)
                )
            )
        }
        insertSpecialPages(bufferId, pages)
        pageNumberCalculator?.assignBufferPageNumbers(
            bufferId,
            pages as List<ReadPageInfo<QTextPage?>?>
        )
        for (page in pages) {
            page.setChapterId(bufferId)
            page.setLineCount(getContentHeight(page.pageInfoEx, drawStateManager.paddingLeft))
            page.setPageCategory(YwBookType.PageCategory.PAGE_CATEGORY_ONLINE_TXT)
            page.setPositionType(1)
            page.setAbsStart(bufferId)
            page.setAbsEnd(bufferId)
            page.setRelStart(bufferId)
            page.setRelEnd(bufferId)
        }

        view?.appendPages(bufferId, pages)
    }


    /**
     * Maps the offset to a chapter index and asks the manager for a following chapter id.
     */
    override fun hasNextChapter(chapterId: Long): Boolean {
        return chapterManager.getNextChapterId(findChapterIndex(chapterId)) != IChapterManager.NO_CHAPTER_ID
    }

    /**
     * Maps the offset to a chapter index and asks the manager for a preceding chapter id.
     */
    override fun hasChapterItem(chapterId: Long): Boolean {
        return chapterManager.getPreviousChapterId(findChapterIndex(chapterId)) != IChapterManager.NO_CHAPTER_ID
    }

    /**
     * Despite the name, this moves the reading position: loadPageAt jumps through
     * onPositionUpdated to the next chapter's start.
     */
    override fun preloadChapterAt(chapterId: Long): Boolean {
        if (hasNextChapter(chapterId)) {
            loadPageAt(
                chapterManager.getNextChapterId(
                    findChapterIndex(chapterId)
                ), true
            )
            return true
        }
        return false
    }

    /**
     * Example: 1200 and 1000 give 200; the sign gives the order, and the difference is narrowed to
     * Int.
     */
    override fun comparePosition(o1: Long, o2: Long): Int {
        return (o1 - o2).toInt()
    }

    /**
     * Jumps to the previous chapter's start, using the id the manager returns, through
     * loadChapter.
     */
    override fun preloadChapter(chapterId: Long): Boolean {
        if (hasChapterItem(chapterId)) {
            val position = chapterManager.getPreviousChapterId(
                findChapterIndex(chapterId)
            )
            loadChapter(position)
            return true
        }
        return false
    }

    /**
     * Uses the first current page; returns null when there is none. The anchor defaults to the
     * first visible line's lineKind.
     */
    override fun getCurrentPosition(): QTextPosition? {
        val firstVisibleLine = view?.firstCompletelyVisibleLine
        val currPage = view?.getCurrentPages(true)?.firstOrNull()
        if (currPage == null) {
            return null
        }
        var position: QTextPosition? = null
        position = QTextPosition()
        position.specialAnchor = firstVisibleLine?.lineInfo?.lineKind
        // Kind 3 takes the offset of the first visible line, falling back to the page start. Other
        // pages take the page start, and special pages replace the anchor with their page id.
        if (currPage.getPageInfoExKind() == 3) {
            position.absoluteOffset = firstVisibleLine?.absStart ?: currPage.getAbsStart()
        } else {
            position.absoluteOffset = currPage.getAbsStart()
            if (currPage is SpecialReadPageInfo) {
                val ex = currPage.pageInfoEx
                position.specialAnchor = ex.pageId
            }
        }
        Logger.info(
            "LocalTxtBookPresenter",
            "getCurrPosition(),qTextPosition:" + position + ",firstVisibleLine:" + firstVisibleLine?.text
        )
        return position
    }


    /**
     * Clears view state and records the jump. A cached load is used unless the last-page flag is
     * set, in which case the load skips the cache.
     */
    override fun onPositionUpdated(pos: QTextPosition) {
        try {
            Logger.debug("LocalTxtBookPresenter", "goToPositionCheckCache $pos")
            view?.clearInternalState()
            mJumpingPos = pos
            if (isLastPageInBook()) {
                // When both flags are set nothing is loaded, and the jump stays pending until a
                // later load resolves it.
                if (!isFirstPageInBook()) {
                    mJumpingPos?.let {
                        loadChapterContent(it.absoluteOffset, false, true)
                        updatePageFlags()
                    }
                }
            } else {
                mJumpingPos?.let { position ->
                    loadChapterContent(position.absoluteOffset, true, true)
                    updatePageFlags()
                }
            }
        } catch (e: Exception) {
            Logger.exception("LocalTxtBookPresenter", e)
        }
    }

    /**
     * The provider's next buffer id, or NO_CHAPTER_ID when there is none.
     */
    override fun getChapterOffset(chapterId: Long): Long {
        return mContentProvider.getNextBuffId(chapterId) ?: IChapterManager.NO_CHAPTER_ID
    }

    /**
     * Returns the provider's preceding buffer id, or NO_CHAPTER_ID when there is none.
     */
    override fun getNextChapterId(chapterId: Long): Long {
        return mContentProvider.getPreBuffId(chapterId) ?: IChapterManager.NO_CHAPTER_ID
    }

    fun getPreviousChapterOffset(chapterId: Long): Long {
        return mContentProvider.getPreBuffId(chapterId) ?: IChapterManager.NO_CHAPTER_ID
    }

    override fun notifyPageChanged() {
        updatePageFlags()
    }

    /**
     * Refreshes the flags first. A null page, or a page starting at or before 0, gives NO_MORE.
     */
    override fun getPreviousBuffState(page: ReadPageInfo<*>?): BuffState {
        Logger.debug("LocalTxt", "prevPageBuff$page")
        updatePageFlags()
        if ((page?.getAbsStart() ?: 0L) <= 0L) {
            return BuffState.NO_MORE
        }
        try {
            // Past the start check page is non-null, because a null page gives start 0 and returns
            // earlier. A backward preload starts from the page start unless the first-page flag is
            // set.
            if (!isFirstPageInBook()) {
                mContentProvider.preLoadLocalBuffContent(
                    page!!.getAbsStart(), false,
                    ChapterPreloadCallback(),
                    ReadPageLoadContext(
                        PageInfoUtil.findPaintParams(null, drawStateManager)
                    )
                )
                return BuffState.ON_LOADING
            }
        } catch (e: Exception) {
            // Any preload error is printed and reported as NO_MORE.
            e.printStackTrace()
            return BuffState.NO_MORE
        }

        return BuffState.NO_MORE
    }

    /**
     * NO_MORE when the page ends at or beyond buffLength. A null page skips the preload and also
     * gives NO_MORE.
     */
    override fun getNextBuffState(page: ReadPageInfo<*>?): BuffState {
        Logger.debug("LocalTxt", "nextPageBuff($page")
        updatePageFlags()
        if (page != null) {
            if (page.getAbsEnd() >= mContentProvider.buffLength) {
                return BuffState.NO_MORE
            }
        }
        try {
            // A forward preload starts from the page end unless the last-page flag is set.
            if (!isLastPageInBook() && page != null) {
                mContentProvider.preLoadLocalBuffContent(
                    page.getAbsEnd(), true,
                    ChapterPreloadCallback(),
                    ReadPageLoadContext(
                        PageInfoUtil.findPaintParams(null, drawStateManager)
                    )
                )
                return BuffState.ON_LOADING
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return BuffState.NO_MORE
    }

    /**
     * Clears cached pages, then reloads around the pending jump, else the current position, else
     * 0.
     */
    override fun onChapterLoaded(chapterId: Long) {
        super.onChapterLoaded(chapterId)
        Logger.info("LocalTxtBookPresenter", "reLoadChapterContent $chapterId")
        pageCache.clear()
        //重绘之前最后保存的位置，或者当前位置
        val bufferPosition = if (mJumpingPos != null) {
            mJumpingPos!!.absoluteOffset
        } else {
            if (getCurrentPosition() != null) {
                getCurrentPosition()!!.absoluteOffset
            } else {
                0L
            }
        }
        mContentProvider.reLoadOtherContent(
            bufferPosition, this,
            ReadPageLoadContext(
                PageInfoUtil.findPaintParams(null, drawStateManager)
            )
        )
    }

    /**
     * Same jump as loadChapter; fromUser does not change the behaviour.
     */
    override fun loadPageAt(index: Long, fromUser: Boolean): Boolean {
        val item = chapterManager.getChapterItem(index)
        if (item != null) {
            val position = QTextPosition()
            position.absoluteOffset = item.startPoint
            onPositionUpdated(position)
            return true
        }
        return false
    }

    /**
     * Picks the current page holding the first fully visible line, compared with ==, or else the
     * first current page. Its buffer id is returned, or 0 when there are no pages.
     */
    override fun getCurrentPageId(): Long {
        val rect = view?.firstCompletelyVisibleLine
        val pages = view?.getCurrentPages(true)
        var currPage: ReadPageInfo<*>? = null
        if (pages != null) {
            for (info in pages) {
                val first = info.getLines().find {
                    it == rect
                }
                if (first != null) {
                    currPage = info
                    break
                }
            }
        }
        if (currPage == null) {
            currPage = pages?.firstOrNull()
        }
        return currPage?.getChapterId() ?: 0L
    }

    /**
     * The cache is cleared and the text input closed after the base teardown.
     */
    override fun destroy() {
        super.destroy()
        this.pageCache.clear()
        mContentProvider.closeTxtInput()
    }

    override fun getSource(): ISource? {
        return mContentProvider.txtInput
    }

    /**
     * Paint parameters come from the previous pages when there are any, otherwise from the pages
     * being repaged.
     */
    override fun getPageBundles(
        bufferId: Long, prePages: List<ReadPageInfo<QTextPage>>?,
        rePageList: List<ReadPageInfo<QTextPage>>
    ): PageItemBundles {
        val params = if (prePages != null && prePages.isNotEmpty()) {
            PageInfoUtil.findPaintParams(prePages, drawStateManager)
        } else {
            PageInfoUtil.findPaintParams(rePageList, drawStateManager)
        }
        return mContentProvider.formatLocalPages(
            bufferId, prePages as List<ReadPageInfo<QTextPage?>?>?, rePageList as List<ReadPageInfo<QTextPage?>?>,
            ReadPageLoadContext(params)
        )
    }

    /**
     * Removal only works book-wide: any id other than NO_CHAPTER_ID throws
     * IllegalArgumentException.
     */
    override fun onRemoveActions(chapterId: Long, removes: List<RemoveAction>?) {
        super.onRemoveActions(chapterId, removes)
        if (chapterId != IChapterManager.NO_CHAPTER_ID) {
            throw IllegalArgumentException("导入TXT整本书籍无法按照章节删除行,请传入chapterId = IChapterManager.NO_CHAPTER_ID")
        } else {
            val allBuffPage = view?.getAllBuffPage()
            allBuffPage?.entries?.forEach {
                // Every buffered page list without special pages is trimmed by the provider
                // against the current page, which is force-unwrapped and so needs the view
                // present.
                if (!PageInfoUtil.containsSpecialPage(it.value)) {
                    mContentProvider.removePages(
                        it.key, removes,
                        it.value as MutableList<ReadPageInfo<QTextPage?>?>,
                        view!!.currentPage as ReadPageInfo<QTextPage?>,
                        ReadPageLoadContext(
                            PageInfoUtil.findPaintParams(it.value, drawStateManager)
                        )
                    )
                }
            }
        }
    }
}
