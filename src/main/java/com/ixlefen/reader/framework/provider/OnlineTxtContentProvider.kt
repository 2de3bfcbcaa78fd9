/*
 * Turns downloaded chapter text into paged content that the reader engine draws, and keeps the
 * result per chapter in the shared mRichPageCache. A load asks chapterManager for the text, then
 * formats it into pages on a ReaderIOTask, binds a signature to each page, stores the pages in the
 * cache and posts the outcome to the caller's callback through ThreadUtil.post. Preloading checks
 * the cache and the loadingChapters set first, so a chapter that is already cached or in flight is
 * not fetched twice. Separate entry points rebuild a chapter's cached pages after special lines
 * are inserted, pages are merged or lines are removed, and notify lineModifiedListener where the
 * code calls it.
 */
package com.ixlefen.reader.framework.provider

import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.component.task.ordinal.ReaderNetTask
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.engine.repage.remove.RemoveAction
import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.cache.RichPageCacheItem
import com.ixlefen.reader.framework.callback.GetChapterContentCallBack
import com.ixlefen.reader.framework.callback.IChapterLoadCallback
import com.ixlefen.reader.framework.callback.IChapterMeasureCallback
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.controller.EngineContext
import com.ixlefen.reader.framework.entity.ChapterContentItem
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.entity.reader.PageItemBundles
import com.ixlefen.reader.framework.entity.reader.PageItemRemoveBundles
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.formatter.OnlineTxtPageContentFormatter
import com.ixlefen.reader.framework.layout.ReadPageLoadContext
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.pageinfo.PageInfoUtil
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.utils.ThreadUtil
import com.ixlefen.reader.framework.utils.log.Logger
import java.util.Collections
import java.util.HashSet
import java.util.Vector
import java.util.concurrent.atomic.AtomicInteger

/**
 * pageLifeListener stays public because it does two jobs: it becomes the formatter's interceptor,
 * and its needLayoutPages() decides whether buildNormalPage caches the formatted pages at all.
 */
class OnlineTxtContentProvider(
    bookInfo: YWReadBookInfo,
    chapterManager: IChapterManager,
    val pageLifeListener: IPageFormatInterceptor,
    specialPageExListener: ISpecialPageExListener,
    pageGenerationEventListener: NormalPageGenerationEventListener,
    richPageCache: RichPageCache,
    drawStateManager: DrawStateManager,
    engineContext: EngineContext
) : BaseContentProvider(richPageCache, pageGenerationEventListener, drawStateManager, engineContext) {
    companion object {
        private const val TAG = "OnlineTxtContentProvider"
    }

    private val bookInfo: YWReadBookInfo = bookInfo

    var chapterManager: IChapterManager = chapterManager
        private set

    private val specialPageListener = specialPageExListener
    private val pageGenerationListener = pageGenerationEventListener

    /**
     * Tracks chapters with a preload in flight so they are not fetched twice. It is synchronized
     * because preLoadChapter adds ids on the caller's thread, while the load callbacks remove them
     * from task threads. Only preLoadChapter adds ids, but every load outcome removes them, so a
     * direct loadChapterContent call leaves the set unchanged.
     */
    private val loadingChapters = Collections.synchronizedSet(HashSet<Long>())

    private val pageFormatter: OnlineTxtPageContentFormatter

    /**
     * The inherited pageFormatInterceptor is set before setInterceptor is called, so the formatter
     * receives pageLifeListener and not whatever the field held before.
     */
    init {
        pageFormatter = OnlineTxtPageContentFormatter(bookInfo, chapterManager,
            drawStateManager,engineContext)
        pageFormatInterceptor = pageLifeListener
        pageFormatter.setInterceptor(pageFormatInterceptor)
    }

    /**
     * Opening needs no work here because content is fetched one chapter at a time on demand.
     */
    override fun doOpenBook(): Boolean {
        return true
    }

    /**
     * A chapter counts as cached only while mRichPageCache holds a non-null entry for its id.
     */
    override fun isChapterCached(chapterId: Long): Boolean {
        return if (mRichPageCache.get(chapterId) != null) {
            Logger.debug(TAG, "did hasCache,chapterId:$chapterId")
            true
        } else {
            false
        }
    }

    /**
     * Lifecycle events go to normalPageGenerationEventListener in the order load start, content
     * loaded, measure start, then measure success or failure. The optional callback only ever gets
     * its calls through ThreadUtil.post. A content failure stops the sequence after the
     * load-failed event.
     */
    override fun loadChapterContent(
        chapterId: Long,
        forceLoad: Boolean,
        callback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        normalPageGenerationEventListener.onChapterLoadStart(chapterId, forceLoad)
        if (callback != null) {
            Logger.debug(TAG, "loadChapterContent,chapterId:$chapterId,start")
            ThreadUtil.post {
                callback.onChapterLoadStart(chapterId)
            }
        }
        chapterManager.loadChapterContent(chapterId, forceLoad, object : GetChapterContentCallBack {
            override fun onSuccess(
                chapterContent: ChapterContentItem?,
                chapterId: Long,
                fromCache: Boolean
            ) {
                Logger.debug(TAG, "loadChapterContent,chapterId:$chapterId,getChapterContent success")
                normalPageGenerationEventListener.onChapterContentLoaded(chapterId, forceLoad)
                normalPageGenerationEventListener.onChapterMeasureStart(chapterId, forceLoad)
                Logger.debug(TAG, "loadChapterContent,chapterId:$chapterId,buildNormalPage start")
                // Measuring runs asynchronously on an IO task. Whichever way it ends, the chapter
                // is removed from loadingChapters, so a later preload can try it again.
                buildNormalPage(chapterContent, chapterId, pageLoadContext, object : IChapterMeasureCallback {
                    override fun onMeasureError(chapterId: Long, errCode: Int, errMsg: String) {
                        Logger.debug(TAG, "loadChapterContent,chapterId:$chapterId,buildNormalPage onError,code:$errCode")
                        normalPageGenerationEventListener.onChapterMeasureFailed(chapterId, forceLoad, YWReaderException(errCode, errMsg, null))
                        loadingChapters.remove(chapterId)
                        if (callback != null) {
                            ThreadUtil.post {
                                callback.onChapterLoadFailed(chapterId, errCode, errMsg, null)
                            }
                        }
                    }

                    override fun onMeasureComplete(chapterId: Long) {
                        Logger.debug(TAG, "loadChapterContent,chapterId:$chapterId,buildNormalPage success")
                        normalPageGenerationEventListener.onChapterMeasureSuccess(chapterId, forceLoad)
                        loadingChapters.remove(chapterId)
                        if (callback != null) {
                            ThreadUtil.post {
                                // The cache is read when the posted block runs, not when measuring
                                // finishes. If needLayoutPages() was false and nothing was cached,
                                // the callback can therefore receive null pages.
                                val itemBundles = mRichPageCache.get(chapterId)
                                callback.onPagesLoaded(chapterId, itemBundles?.getPages())
                            }
                        }
                        // This runs on the measuring thread right after the callback is posted, so
                        // it may run before the callback does.
                        refreshParaEndSignature(bookInfo.getBookId(), chapterId)
                    }
                })
            }

            override fun onError(
                errCode: Int,
                errMsg: String?,
                special: Any?,
                chapterId: Long
            ) {
                Logger.debug(TAG, "loadChapterContent,chapterId:$chapterId,getChapterContent onError,errCode:$errCode")
                // A single special object becomes a one-item list, and a null special becomes an
                // empty list, so onSpecials has one shape to handle.
                val specialList = ArrayList<Any?>()
                special?.let {
                    specialList.add(it)
                }
                onSpecials(errCode, errMsg, specialList, chapterId)
            }

            override fun onComplete() {}

            fun onSpecials(errCode: Int, errMsg: String?, specials: List<Any?>?, chapterId: Long) {
                Logger.debug(
                    TAG,
                    "loadChapterContent,chapterId:$chapterId,getChapterContent onSpecials,errCode:$errCode"
                )
                // Null or blank messages become "", so the exception and the callback always
                // receive a non-null message.
                val errMsgSafe = if (errMsg.isNullOrBlank()) "" else errMsg
                normalPageGenerationEventListener.onChapterLoadFailed(
                    chapterId,
                    forceLoad,
                    YWReaderException(errCode, errMsgSafe, null)
                )
                loadingChapters.remove(chapterId)
                if (callback != null) {
                    ThreadUtil.post {
                        // Null entries are dropped because the callback takes a List<Any> of
                        // non-null items.
                        callback.onChapterLoadFailed(chapterId, errCode, errMsgSafe, specials?.filterNotNull())
                    }
                }
            }
        })
    }

    /**
     * If the interceptor does not need layout, nothing is cached, and the isChanged flag alone
     * decides between success and error 10011. Otherwise an empty page list yields error 10011,
     * and a non-empty one replaces the chapter's cache entry before onMeasureComplete is called.
     */
    private fun buildNormalPage(
        chapterContent: ChapterContentItem?,
        chapterId: Long,
        context: ReadPageLoadContext,
        callback: IChapterMeasureCallback?
    ) {
        ReaderTaskHandler.getInstance().addTask(ReaderIOTask(Runnable {
            val richPageCacheItem = RichPageCacheItem()
            richPageCacheItem.setChapterId(chapterId)
            // The content item is stamped with the requested id before formatting, so the pages
            // the formatter builds carry the same chapter id as the cache key.
            chapterContent?.setChapterId(chapterId)
            val pageItemBundles = pageFormatter.getContentPages(chapterContent, chapterId, context)
            if (!pageLifeListener.needLayoutPages()) {
                Logger.debug(TAG, "buildNormalPage, no needFormat")
                if (pageItemBundles.isChanged) {
                    callback?.onMeasureComplete(chapterId)
                } else {
                    callback?.onMeasureError(
                        chapterId,
                        10011,
                        "章节数据加载失败"
                    )
                }
                return@Runnable
            }
            val richPageItems = pageItemBundles.pages
            if (richPageItems.isEmpty()) {
                Logger.debug(TAG, "buildNormalPage, richPageItems isEmpty")
                callback?.onMeasureError(
                    chapterId,
                    10011,
                    "章节数据加载失败"
                )
            } else {
                richPageCacheItem.setPages(richPageItems)
                // Each page is signed against the full list of its chapter's pages, with the flag
                // false in every case.
                richPageCacheItem.getPages().forEach { readPageInfo ->
                    val pageWords = richPageCacheItem.getPages()
                    bindPageSignature(pageWords, readPageInfo, false)
                }
                // Removing the entry first makes the put a full replacement of the chapter entry.
                mRichPageCache.remove(chapterId)
                mRichPageCache.put(chapterId, richPageCacheItem)


                if (callback != null) {
                    callback.onMeasureComplete(chapterId)
                }
            }
        }))
    }

    /**
     * Does nothing when readPageInfos is null. Otherwise it re-paginates the chapter's render
     * pages together with the special lines, swaps the new pages into the cache with fresh
     * signatures, and hands them to lineModifiedListener as an insertion.
     */
    fun replacePages(
        chapterId: Long,
        readPageInfos: List<ReadPageInfo<QTextPage>>?,
        specialList: List<QTextSpecialLineInfo>?,
        pageLoadContext: ReadPageLoadContext
    ) {
        readPageInfos?.let {
            val pagesBundle = pageFormatter.paginateWithSpecialLines(
                chapterId, PageInfoUtil.getRenderPages(it), specialList,
                pageLoadContext
            )

            val richPageCacheItem = RichPageCacheItem()
            richPageCacheItem.setChapterId(chapterId)
            richPageCacheItem.setPages(pagesBundle.pages)
            richPageCacheItem.getPages().forEach { readPageInfo ->
                val pageWords = richPageCacheItem.getPages()
                bindPageSignature(pageWords, readPageInfo, false)
            }
            mRichPageCache.remove(chapterId)
            mRichPageCache.put(chapterId, richPageCacheItem)

            richPageCacheItem.getPages()?.let {
                lineModifiedListener?.onLineInserted(chapterId, it)
            }
        }
    }

    /**
     * NO_CHAPTER_ID, used for a missing neighbour chapter, returns at once. For a cached chapter,
     * the full event sequence is replayed with forceLoad true, but only when a callback exists.
     * With a null callback, no events fire at all.
     */
    fun preLoadChapter(
        chapterId: Long,
        callback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        if (chapterId == IChapterManager.NO_CHAPTER_ID) {
            return
        }
        Logger.debug(TAG, "preLoad,preChapterId:$chapterId")
        if (isChapterCached(chapterId)) {
            if (callback != null) {
                ThreadUtil.post {
                    normalPageGenerationEventListener.onChapterLoadStart(chapterId, true)
                    callback.onChapterLoadStart(chapterId)
                    Logger.debug(TAG, "preLoad,preChapterId:$chapterId,succeed")
                    normalPageGenerationEventListener.onChapterContentLoaded(chapterId, true)
                    normalPageGenerationEventListener.onChapterMeasureStart(chapterId, true)
                    normalPageGenerationEventListener.onChapterMeasureSuccess(chapterId, true)
                    val itemBundles = mRichPageCache.get(chapterId)
                    callback.onPagesLoaded(chapterId, itemBundles?.getPages())
                }
            }
            return
        }
        // A chapter already loading is skipped, so the second caller's callback never hears about
        // this chapter.
        if (loadingChapters.contains(chapterId)) {
            Logger.debug(TAG, "preLoad,preChapterId:$chapterId,isloading")
            return
        } else {
            loadingChapters.add(chapterId)
        }
        Logger.debug(TAG, "preLoad,preChapterId:$chapterId is not loading,so addTask")
        // The fetch runs on a network task, and loadChapterContent is always forced there.
        ReaderTaskHandler.getInstance().addTask(object : ReaderNetTask() {
            override fun run() {
                super.run()
                loadChapterContent(chapterId, true, callback, pageLoadContext)
            }
        })
    }

    /**
     * 预加载正文，左右两侧[-1,1]
     * @param curChapterId Long
     * @param callback IChapterLoadCallback?
     */
    fun preLoadAroundChapters(
        curChapterId: Long,
        callback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        // The next chapter reports straight to the caller's callback. The previous chapter goes
        // through a wrapper that forwards every event and then tries to step one chapter further
        // back.
        Logger.debug(TAG, "preLoadAroundChapterContent,curChapterId:$curChapterId")
        //nextChapter
        val nextChapterId = chapterManager.getNextChapterId(curChapterId)
        preLoadChapter(nextChapterId, callback, pageLoadContext)

        //preChapter
        val counter = AtomicInteger(0)
        var preChapterId = chapterManager.getPreviousChapterId(curChapterId)
        // The counter starts at 0, so the first completion makes incrementAndGet return 1. Since 1
        // < 1 is false, no further previous chapter is requested, and only the chapter just before
        // curChapterId is preloaded.
        val preLoadChapterCallback = object : IChapterLoadCallback{
            override fun onChapterLoadStart(chapterId: Long) {
                Logger.debug(TAG, "preLoadAroundChapterContent,onChapterLoadStart,chapterId:$chapterId")
                callback?.onChapterLoadStart(chapterId)
            }

            override fun onPagesLoaded(chapterId: Long, readPageInfos: Vector<ReadPageInfo<*>>?) {
                Logger.debug(TAG, "preLoadAroundChapterContent,onChapterLoadSuccess,chapterId:$chapterId")
                callback?.onPagesLoaded(chapterId, readPageInfos)
                //continue preload
                if (counter.incrementAndGet() < 1) {
                    // preChapterId is a captured var, so each step moves one chapter further back
                    // from the last chapter requested.
                    preChapterId = chapterManager.getPreviousChapterId(preChapterId)
                    preLoadChapter(preChapterId, this, pageLoadContext)
                }
            }

            override fun onChapterLoadFailed(
                chapterId: Long,
                errCode: Int,
                errMsg: String,
                specials: List<Any>?
            ) {
                Logger.debug(TAG, "preLoadAroundChapterContent,onChapterLoadError,chapterId:$chapterId")
                callback?.onChapterLoadFailed(chapterId, errCode, errMsg, specials)
                //continue preload
                if (counter.incrementAndGet() < 1) {
                    preChapterId = chapterManager.getPreviousChapterId(preChapterId)
                    preLoadChapter(preChapterId, this, pageLoadContext)
                }
            }
        }
        preLoadChapter(preChapterId, preLoadChapterCallback, pageLoadContext)
    }

    /**
     * 重新分页
     * @param chapterId Long
     * @param preList List<ReadPageInfo>?
     * @param curList List<ReadPageInfo>?
     * @param pageLoadContext ReadPageLoadContext
     * @return PageItemBundles
     */
    fun repaginate(
            chapterId: Long,
            preList: List<ReadPageInfo<QTextPage>>?,
            curList: List<ReadPageInfo<QTextPage>>?,
            pageLoadContext: ReadPageLoadContext
    ): PageItemBundles {
        // The formatter merges the pages before the current position with those from it onward
        // into one new pagination. That result then replaces the chapter's cache entry and is also
        // returned to the caller.
        val pageItemBundles = pageFormatter.repageMergedPages(chapterId, preList, curList, pageLoadContext)
        val item = RichPageCacheItem()
        item.setChapterId(chapterId)
        item.setPages(pageItemBundles.pages)
        mRichPageCache.put(chapterId, item)
        //更新数据
        refresh(bookInfo.getBookId(), chapterId, true)
        return pageItemBundles
    }

    fun onLinesRemoved(
        chapterId: Long,
        actions: List<RemoveAction>?,
        srcPages: List<ReadPageInfo<QTextPage>>,
        curPage: ReadPageInfo<QTextPage>,
        pageLoadContext: ReadPageLoadContext
    ) {
        var pageItemBundles: PageItemRemoveBundles? = null
        // indexOf uses equals, so curPage must be an element that equals one in srcPages for the
        // split to happen.
        val pageIndex = srcPages.indexOf(curPage)
        if (pageIndex == -1) {
            // 当前页不在列表中，前半部分用空列表
            pageItemBundles = pageFormatter.removePages(
                chapterId,
                ArrayList<ReadPageInfo<QTextPage>>(),
                srcPages,
                actions,
                pageLoadContext
            )
        } else {
            // For example, with five pages and curPage at index 2, preList holds pages 0 and 1 and
            // curList holds pages 2 to 4. Both lists are subList views backed by srcPages.
            val preList = srcPages.subList(0, pageIndex)
            val curList = srcPages.subList(pageIndex, srcPages.size)
            pageItemBundles = pageFormatter.removePages(chapterId, preList, curList, actions, pageLoadContext)
        }
        // The cache, refresh and listener are touched only when the formatter returns a result.
        // The listener receives the indexes of the removed pages together with the new page list.
        if (pageItemBundles != null) {
            val item = RichPageCacheItem()
            item.setChapterId(chapterId)
            item.setPages(pageItemBundles.pages)
            mRichPageCache.put(chapterId, item)
            //更新数据
            refresh(bookInfo.getBookId(), chapterId, true)
            lineModifiedListener?.onLinesRemoved(chapterId, pageItemBundles.removeIndexes, pageItemBundles.pages)
        }
    }

}
