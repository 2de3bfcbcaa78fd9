/*
 * Adapts an EPUB file to the provider base. doOpenBook builds an EPubSingleInput through the
 * subclass factory, hands it to the shared EpubPageContentFormatter and starts layout with this
 * object as the XHtmlPageCalculationListener. loadChapterAsync replays the load events on a posted
 * runnable for cached chapters; otherwise it queues loadChapterContent as an IO task, and
 * loadingChapterIds drops repeat requests. formatPages and removePages re-lay out a chapter,
 * rebind paragraph-end signatures for online books, replace the chapter's RichPageCache entry and
 * notify lineModifiedListener. When onProgress reports Int.MAX_VALUE, page numbers are
 * recalculated for every cached chapter and pageNumberUpdater runs on the main thread.
 */
package com.ixlefen.reader.framework.provider

import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.log.ReadLog
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.engine.repage.remove.RemoveAction
import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.cache.RichPageCacheItem
import com.ixlefen.reader.framework.callback.IChapterLoadCallback
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.constants.ConfigStorage
import com.ixlefen.reader.framework.controller.EngineContext
import com.ixlefen.reader.framework.entity.ChapterItem
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.entity.reader.PageItemBundles
import com.ixlefen.reader.framework.entity.reader.PageItemRemoveBundles
import com.ixlefen.reader.framework.fileparse.epub.EPubSingleInput
import com.ixlefen.reader.framework.formatter.EpubPageContentFormatter
import com.ixlefen.reader.framework.layout.ReadPageLoadContext
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.monitor.EngineRdmCst
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.pageinfo.number.IPageNumberUpdater
import com.ixlefen.reader.framework.utils.FileUtil
import com.ixlefen.reader.framework.utils.ThreadUtil
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.reader.framework.utils.toChapterItem
import format.epub.common.book.EPubBook
import format.epub.common.bookmodel.XHtmlFileModelBuilder
import format.epub.common.chapter.EPubChapter
import java.util.Collections

/**
 * 对应 epub 基类
 */
abstract class BaseEpubContentProvider(
    val bookInfo: YWReadBookInfo,
    val chapterManager: IChapterManager,
    pageFormatInterceptor: IPageFormatInterceptor?,
    normalPageGenerationEventListener: NormalPageGenerationEventListener,
    richPageCache: RichPageCache,
    drawStateManager: DrawStateManager,
    engineContext: EngineContext
) : BaseContentProvider(
    richPageCache,
    normalPageGenerationEventListener,
    drawStateManager,
    engineContext
), XHtmlFileModelBuilder.XHtmlPageCalculationListener {

    /**
     * Called only from onProgress, and always through the main-looper handler.
     */
    var pageNumberUpdater: IPageNumberUpdater? = null

    /**
     * Bound to the main looper, so refreshPageNumbers runs on the UI thread whatever thread
     * reports layout progress.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Ids of chapters whose load has been queued. loadChapterAsync checks this set before adding
     * to it, so a second request for the same id is dropped. The set is a synchronized wrapper
     * because it can be reached from more than one thread.
     */
    protected val loadingChapterIds = Collections.synchronizedSet(HashSet<Long>())

    protected val mPageContentFormatter: EpubPageContentFormatter

    init {
        // The formatter gets this provider and the constructor's interceptor. The base class
        // property pageFormatInterceptor is not set here and stays null until assigned.
        mPageContentFormatter = EpubPageContentFormatter(bookInfo, this, chapterManager, drawStateManager, engineContext)
        mPageContentFormatter.setInterceptor(pageFormatInterceptor)
    }

    private fun rebuildPageCaches() {
        // Walks every cached chapter id, converted to Long, and recomputes page numbers from that
        // chapter's cached pages. It runs on whatever thread called onProgress.
        val keys = mRichPageCache.chapterIds()
        for (key in keys) {
            val chapterId = key.toLong()
            val richPageCacheItem = mRichPageCache[chapterId]
            if (richPageCacheItem != null) {
                mPageContentFormatter.calculatePageNumbers(chapterId, richPageCacheItem.pages)
            }
        }
    }

    /**
     * 获取章节列表, 在 epub 下会向文件请求
     * @return 章节在 [ChapterItem] 形式的信息
     */
    open fun getChapterList(): List<ChapterItem> {
        // A local copy of the mutable source lets the type check smart-cast. If the book is not
        // open or the source is not an EPubSingleInput, the method falls through to an empty list.
        val src = source
        if (isBookOpened && (src is EPubSingleInput)) {
            val input: EPubSingleInput = src
            val chapterCount = input.chapterCount
            val chapters: List<EPubChapter> = input.opfModel.chapters
            // Ids follow the position in the OPF chapter list, starting at 0, so the third chapter
            // gets id 2.
            var chapterId = 0
            // 遍历章节
            val chapterItems = ArrayList<ChapterItem>(chapters.size)
            for (ePubChapter in chapters) {
                val chapterItem =
                    ePubChapter.toChapterItem(bookInfo.bookId, chapterId, chapterCount)
                chapterItems.add(chapterItem)
                chapterId++
            }
            return chapterItems
        } else {
            Logger.warn(
                "BaseEpubContentProvider",
                "getInnerChapterList error : isBookOpen =  $isBookOpened,input is $src"
            )
        }
        return ArrayList()
    }

    open fun formatPages(
        chapterId: Long,
        paraInfoList: List<ReadPageInfo<QTextPage>>?,
        specialLines: List<QTextSpecialLineInfo>?,
        pageLoadContext: ReadPageLoadContext
    ) {
        // An uncached chapter is not formatted at all. The cached pages are turned into rich items
        // and laid out again, together with specialLines.
        val cacheItem = mRichPageCache[chapterId] ?: return
        // 排版
        val pageBundles = mPageContentFormatter.formatPages(chapterId, RichPageCacheItem.toRichPageItems(cacheItem.pages), specialLines, pageLoadContext)
        // 构建新的章节 page 缓存
        val pageCacheItem = RichPageCacheItem().apply {
            this.chapterId = chapterId
            pages = pageBundles.pages
        }
        // 绑定段落结束标记
        if (bookInfo.isOnlineBook()) {
            val pageList = pageCacheItem.pages
            // Each new page is bound against the complete new list with forceUpdate false.
            pageList?.forEach { info ->
                val paraList = pageList
                bindPageSignature(paraList, info, false)
            }
        }
        // 重建章节 page 缓存
        mRichPageCache.remove(chapterId)
        mRichPageCache.put(chapterId, pageCacheItem)
        pageCacheItem.pages?.let {
            lineModifiedListener?.onLineInserted(chapterId, it)
        }
    }

    /**
     * 从文件中加载相邻章节
     * @param chapterId 当前章节 id
     * @param chapterLoadCallback 章节加载回调
     * @param pageLoadContext 页面载入上下文
     */
    open fun loadAdjacentChapters(chapterId: Long, chapterLoadCallback: IChapterLoadCallback?, pageLoadContext: ReadPageLoadContext) {
        // Requests the next chapter first, then the previous one. At either end of the book the id
        // is NO_CHAPTER_ID, and loadChapterAsync returns early.
        val next = chapterManager.getNextChapterId(chapterId)
        loadChapterAsync(next, chapterLoadCallback, pageLoadContext)
        val previous = chapterManager.getPreviousChapterId(chapterId)
        loadChapterAsync(previous, chapterLoadCallback, pageLoadContext)
    }

    /**
     * 异步加载章节
     * @param chapterId 章节 id
     * @param chapterLoadCallback 章节加载回调
     * @param pageLoadContext 页面载入上下文
     *
     */
    open fun loadChapterAsync(
        chapterId: Long,
        chapterLoadCallback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        if (chapterId == IChapterManager.NO_CHAPTER_ID) {
            // 查询不到章节就不加载
            return
        }
        // For a cached chapter nothing is reloaded. The full event sequence is replayed with the
        // cached flag true, ending with onPagesLoaded on the cached pages, which can be null if
        // the entry is gone. With a null callback nothing is posted at all, not even the listener
        // events.
        if (isChapterCached(chapterId)) {
            if (chapterLoadCallback != null) {
                ThreadUtil.post(object : Runnable {
                    override fun run() {
                        normalPageGenerationEventListener.onChapterLoadStart(
                            chapterId,
                            true
                        )
                        chapterLoadCallback.onChapterLoadStart(chapterId)
                        normalPageGenerationEventListener.onChapterContentLoaded(
                            chapterId,
                            true
                        )
                        normalPageGenerationEventListener.onChapterMeasureStart(
                            chapterId,
                            true
                        )
                        normalPageGenerationEventListener.onChapterMeasureSuccess(
                            chapterId,
                            true
                        )
                        chapterLoadCallback.onPagesLoaded(chapterId, mRichPageCache[chapterId]?.pages)
                    }
                })
            }
            return
        }
        // A chapter that is already queued is not queued again.
        if (loadingChapterIds.contains(chapterId)) {
            return
        }
        loadingChapterIds.add(chapterId)
        // The IO task calls loadChapterContent with progressive set to true. The base version does
        // nothing, so a subclass override does the actual loading.
        ReaderTaskHandler.getInstance().addTask(ReaderIOTask(object : Runnable {
            override fun run() {
                loadChapterContent(chapterId, true, chapterLoadCallback, pageLoadContext)
            }
        }))
    }

    /**
     * 新申请的页面拉伸
     *
     * @param initStretchPage 拉伸过的页面
     */
    open fun stretchPages(
        chapterId: Long,
        paraInfoList: List<ReadPageInfo<QTextPage>>?,
        initStretchPage: List<ReadPageInfo<QTextPage>>?,
        pageLoadContext: ReadPageLoadContext
    ): PageItemBundles {
        // Every call throws; the message says EPUB does not support page stretching or re-layout.
        throw NotImplementedError("An operation is not implemented: ${"epub 目前不支持页面拉伸和重排"}")
    }

    /**
     * 重置 EpubInput
     */
    fun resetEpubInput() {
        val epubInput = source
        // Only an EPubSingleInput source is rebuilt; any other source is left alone.
        // checkFormatChanged calls this when the layout fingerprint changes.
        if (epubInput is EPubSingleInput) {
            epubInput.rebuildPages()
        }
    }

    /**
     * 移除段落的方法
     * @param chapterId 对应的章节
     * @param removeActions 需要移除的内容
     * @param srcPages 所有页面 list
     * @param curPage 当前页(中心页, 非上下页)
     * @param pageLoadContext 页面载入上下文
     *
     */
    open fun removePages(
        chapterId: Long,
        removeActions: List<RemoveAction>?,
        srcPages: List<ReadPageInfo<QTextPage>>,
        curPage: ReadPageInfo<QTextPage>,
        pageLoadContext: ReadPageLoadContext
    ) {
        // Splits at the current page. With 5 pages and curPage at index 2, the pages at 0 and 1
        // form the first list and the pages at 2 to 4 form the second. If curPage is not found,
        // the first list is empty and every page goes into the second. Both subList results are
        // views of srcPages.
        val currIndex = srcPages.indexOf(curPage)
        val pageItem: PageItemRemoveBundles?
        if (currIndex == -1) {
            val src = mutableListOf<ReadPageInfo<QTextPage>>()
            pageItem =
                mPageContentFormatter.removeAndFormatPages(chapterId, src, srcPages, removeActions, pageLoadContext)
        } else {
            val src = srcPages.subList(0, currIndex)
            val other = srcPages.subList(currIndex, srcPages.size)
            pageItem = mPageContentFormatter.removeAndFormatPages(chapterId, src, other, removeActions, pageLoadContext)
        }
        // 构建新的章节 page 缓存
        if (pageItem != null) {
            val newPageCacheItem = RichPageCacheItem().apply {
                this.chapterId = chapterId
                pages = pageItem.pages
            }
            // 绑定段落结束标记
            if (bookInfo.isOnlineBook()) {
                for (info in newPageCacheItem.pages) {
                    bindPageSignature(pageItem.pages, info, false)
                }
            }
            // 重建章节 page 缓存
            mRichPageCache.remove(chapterId)
            mRichPageCache.put(chapterId, newPageCacheItem)
            // 回调文本移除
            lineModifiedListener?.onLinesRemoved(chapterId, pageItem.removeIndexes, pageItem.pages)
        }
    }

    override fun onProgress(pageThreshold: Int) {
        // Int.MAX_VALUE signals that layout has finished for the whole book; any other value is
        // only logged.
        if (pageThreshold == Int.MAX_VALUE) {
            // 全部排版完成
            Logger.debug("BaseEpubContentProvider", "onOneXHtmlCalculate ALL Finish")
            rebuildPageCaches()
            handler.post {
                // 在主线程上刷新页码
                pageNumberUpdater?.refreshPageNumbers()
            }
        } else {
            Logger.debug("BaseEpubContentProvider", "onOneXHtmlCalculate ONE Finish")
        }
    }

    /**
     * 打开 epub 文件并检查章节数据
     */
    @WorkerThread
    override fun doOpenBook(): Boolean {
        EngineRdmCst.emptyValue = bookInfo.bookId
        var isOpened = false
        try {
            // A missing file returns false before source is assigned. Any exception is logged and
            // also returns false. Once createEpubInput succeeds, source and the formatter input
            // stay set even if the later checks fail.
            val exist = FileUtil.fileExists(bookInfo.filePath)
            if (!exist) {
                Logger.warn("BaseEpubContentProvider", "openBook file not exist : ${bookInfo.filePath} ")
                return false
            }
            val epubInput = createEpubInput(bookInfo)
            source = epubInput
            mPageContentFormatter.setInput(epubInput)
            // 开始排版
            epubInput.openBook(this, null)
            bookInfo.setFileLength(epubInput.totalSize)
            val dataReady = epubInput.isOpened
            val opfModel = epubInput.opfModel
            // A null opfModel counts as an empty chapter list. The book counts as opened only when
            // the input reports opened and has at least one chapter.
            val chapterListNotEmpty = !opfModel?.chapters.isNullOrEmpty()
            if (dataReady && chapterListNotEmpty) {
                isOpened = true
            } else {
                Logger.warn(
                    "BaseEpubContentProvider",
                    "openBookInternal Failed, isDataReady = $dataReady, chapterListNotEmpty = $chapterListNotEmpty"
                )
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.warn("BaseEpubContentProvider", "openBook exception : $ex")
        }
        return isOpened
    }

    protected fun checkFormatChanged(pageLoadContext: ReadPageLoadContext) {
        // A missing or empty fingerprint skips the check, as does a null appContext. If the stored
        // fingerprint is A and the new one is B, B is saved and the pages are rebuilt; a later
        // call with B does nothing.
        val newFormat: String = pageLoadContext.readPageLayoutPaintParams?.formatInfoFingerprint ?: ""
        if (newFormat.isEmpty()) {
            return
        }
        val appContext = engineContext.appContext
        if (appContext != null) {
            val oldFormat = ConfigStorage.getFormatFingerprint(appContext)
            ReadLog.logInfo(
                "BaseEpubContentProvider",
                "old format is [$oldFormat] , new format is [$newFormat]"
            )
            if (oldFormat != newFormat) {
                ConfigStorage.setFormatFingerprint(appContext, newFormat)
                // 排版信息发生变化, 需要重建 html 缓存
                resetEpubInput()
            }
        }
    }

    /**
     * 通过绝对章节 id 获取章节信息
     */
    fun getChapterItem(chapterId: Int): ChapterItem? {
        // Converts the Int id to Long for the chapter manager.
        return chapterManager.getChapterItem(chapterId.toLong())
    }

    /**
     * 通过章节在书中的位置信息获取章节信息
     */
    fun getChapterItemAt(position: Int): ChapterItem? {
        val items = chapterManager.getChapterItems() as MutableList<ChapterItem>
        // Bounds-checked: with 3 items, positions -1 and 3 both return null, and positions 0 to 2
        // return the item.
        return if (position < 0 || items.size <= position) {
            null
        } else items[position]
    }

    /**
     * 获取章节信息
     */
    fun getChapterItems(): List<ChapterItem> {
        return chapterManager.getChapterItems() as MutableList<ChapterItem>
    }

    /**
     * 创建 Epub 文件
     */
    protected abstract fun createEpubInput(bookInfo: YWReadBookInfo): EPubSingleInput

    companion object
}
