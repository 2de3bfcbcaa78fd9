/*
 * Loads local EPUB chapters and turns them into cached pages, reporting progress to two listeners
 * along the way. A chapter load first checks that the chapter exists, then asks the chapter
 * manager for its content through a callback. On success, the callback queues an IO task that lays
 * out the pages and stores each EpubReadPageInfo in mRichPageCache under that page's own chapter
 * id. Every exit path removes the requested id from loadingChapterIds and posts the result to the
 * optional load listener through ThreadUtil.
 */
package com.ixlefen.reader.framework.provider

import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.cache.RichPageCacheItem
import com.ixlefen.reader.framework.callback.GetChapterContentCallBack
import com.ixlefen.reader.framework.callback.IChapterLoadCallback
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.controller.EngineContext
import com.ixlefen.reader.framework.entity.ChapterContentItem
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.fileparse.epub.EPubSingleInput
import com.ixlefen.reader.framework.fileparse.epub.parser.LocalEPubBookParser
import com.ixlefen.reader.framework.layout.ReadPageLoadContext
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.pageinfo.EpubReadPageInfo
import com.ixlefen.reader.framework.utils.ThreadUtil

/**
 * Content provider for local EPUB files. Pages it generates are stored in mRichPageCache, keyed by
 * the chapter id carried on each page.
 */
class LocalEpubContentProvider(
    bookInfo: YWReadBookInfo,
    chapterManager: IChapterManager,
    val pageFormatInterceptor2: IPageFormatInterceptor?,
    private val specialPageExListener: ISpecialPageExListener,
    normalPageGenerationEventListener: NormalPageGenerationEventListener,
    richPageCache: RichPageCache,
    drawStateManager: DrawStateManager,
    engineContext: EngineContext
) : BaseEpubContentProvider(
    bookInfo,
    chapterManager,
    pageFormatInterceptor2,
    normalPageGenerationEventListener,
    richPageCache,
    drawStateManager,
    engineContext
) {
    /**
     * Returns true only when a cache item exists for the id and holds at least one page, so an
     * item with an empty page list counts as not cached.
     */
    override fun isChapterCached(chapterId: Long): Boolean {
        val richPageCacheItem = mRichPageCache.get(chapterId)
        richPageCacheItem?.pages ?: return false
        return richPageCacheItem?.pages!!.isNotEmpty()
    }

    /**
     * Start, failure and success events go both to normalPageGenerationEventListener and to the
     * optional loadChapterListener, and the two can see different ids: the listener always gets
     * chapterId, while most engine events use the contentChapterId the manager reports.
     */
    override fun loadChapterContent(
        chapterId: Long,
        isReload: Boolean,
        loadChapterListener: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        checkFormatChanged(pageLoadContext)
        normalPageGenerationEventListener?.onChapterLoadStart(chapterId, isReload)
        loadChapterListener?.apply {
            // 开始加载
            ThreadUtil.post { onChapterLoadStart(chapterId) }
        }
        // The Long id is narrowed with toInt() for this lookup. On a miss, code 1004 is reported
        // and the method returns before the chapter manager is ever asked for content.
        if (getChapterItem(chapterId.toInt()) == null) {//检查当前章节是否存在
            normalPageGenerationEventListener?.onChapterLoadFailed(
                chapterId,
                isReload,
                YWReaderException(
                    1004,
                    "当前章节不存在",
                    null
                )
            )
            // Clearing the id here keeps a failed chapter from staying in loadingChapterIds.
            loadingChapterIds.remove(chapterId)
            loadChapterListener?.apply {
                // 加载失败： 1004 -> 当前章节不存在
                ThreadUtil.post {
                    onChapterLoadFailed(
                        chapterId,
                        1004,
                        "当前章节不存在",
                        null
                    )
                }
            }
            return
        }


        // Every outcome of the chapter manager's fetch arrives through this object, and onError
        // funnels into onSpecials so that errors share one failure path.
        val getChapterContentCallBack: GetChapterContentCallBack = object : GetChapterContentCallBack {
            override fun onError(code: Int, msg: String?, extra: Any?, contentChapterId: Long) {
                val data: MutableList<Any> = ArrayList<Any>()
                // A null extra yields an empty list, not a null one, so listeners always receive a
                // list from this path.
                if (extra != null) {
                    data.add(extra)
                }
                onSpecials(code, msg, data, contentChapterId)
            }

            override fun onSuccess(
                item: ChapterContentItem?,
                contentChapterId: Long,
                pullBack: Boolean
            ) {
                // The delivered item is not used here; layout happens in a ReaderIOTask queued on
                // ReaderTaskHandler, and this method returns once the task is added.
                normalPageGenerationEventListener?.onChapterContentLoaded(contentChapterId, isReload)
                ReaderTaskHandler.getInstance().addTask(
                    ReaderIOTask {
                        normalPageGenerationEventListener?.onChapterMeasureStart(contentChapterId, isReload)
                        // Layout is keyed by the requested chapterId, not by contentChapterId.
                        val pageItems = mPageContentFormatter.loadPageItems(
                            null,
                            chapterId,
                            pageLoadContext
                        )
                        // When the interceptor opts out of caching, nothing is written to
                        // mRichPageCache. Success is then decided only by pageItems.isChanged, and
                        // the pages passed on are whatever the cache already holds for chapterId,
                        // possibly null.
                        if (pageFormatInterceptor2 != null && !pageFormatInterceptor2.needCachePages()) {
                            loadingChapterIds.remove(chapterId)
                            if (loadChapterListener != null) {
                                ThreadUtil.post {
                                    if (pageItems.isChanged) {
                                        loadChapterListener.onPagesLoaded(
                                            chapterId,
                                            mRichPageCache.get(chapterId)?.pages
                                        )
                                    } else {
                                        loadChapterListener.onChapterLoadFailed(
                                            chapterId,
                                            1005,
                                            "章节数据加载失败",
                                            null
                                        )

                                    }
                                }
                            }
                            return@ReaderIOTask
                        }
                        loadingChapterIds.remove(chapterId)
                        // A layout with zero pages is reported as code 1005 to both listeners, and
                        // nothing is cached.
                        if (pageItems.pages.isEmpty()) {
                            normalPageGenerationEventListener?.onChapterMeasureFailed(
                                contentChapterId,
                                isReload,
                                YWReaderException(
                                    1005,
                                    "章节数据加载失败",
                                    null
                                )
                            )
                            if (loadChapterListener != null) {
                                ThreadUtil.post {
                                    loadChapterListener.onChapterLoadFailed(
                                        chapterId,
                                        1005,
                                        "章节数据加载失败",
                                        null
                                    )
                                }
                            }
                        } else {//章节数据加载完成
                            normalPageGenerationEventListener?.onChapterMeasureSuccess(contentChapterId, isReload)
                            // Pages that are not EpubReadPageInfo are skipped. Each kept page is
                            // appended to any item already cached under its own chapter id. For
                            // example, if 3 pages already sit under id 7 and layout returns 5 more
                            // for id 7, the item then holds 8.
                            for (readPageInfo in pageItems.pages) {
                                if (readPageInfo is EpubReadPageInfo) {
                                    val richPageCacheItem: RichPageCacheItem =
                                        mRichPageCache.get(readPageInfo.chapterId) ?: RichPageCacheItem()
                                    richPageCacheItem.pages.add(readPageInfo)
                                    mRichPageCache.put(readPageInfo.chapterId, richPageCacheItem)
                                }
                            }
                            if (loadChapterListener != null) {
                                ThreadUtil.post {
                                    // The pages sent to the listener are read back from the cache
                                    // by chapterId, so they include everything stored under that
                                    // id, not only this layout's pages.
                                    loadChapterListener.onPagesLoaded(
                                        chapterId,
                                        mRichPageCache.get(chapterId)?.pages
                                    )
                                }
                            }
                            //主动调用一次刷新内容段落结束的签名
                            refreshParaEndSignature(bookInfo.bookId, chapterId)
                        }
                    }
                )
            }

            // Handles every error the fetch reports. Failure goes to the engine listener and the
            // load listener with contentChapterId, while the id cleared from loadingChapterIds is
            // the requested chapterId.
            fun onSpecials(
                code: Int,
                msg: String?,
                list: List<Any>?,
                contentChapterId: Long
            ) {
                var msg1 = msg
                // A null or blank message such as "   " is replaced by "", so YWReaderException
                // and the listener never receive a null message.
                if (msg1 == null || msg1.isBlank()) {
                    msg1 = ""
                }

                normalPageGenerationEventListener?.onChapterLoadFailed(
                    contentChapterId,
                    isReload,
                    YWReaderException(code, msg1, null)
                )
                loadingChapterIds.remove(chapterId)
                if (loadChapterListener != null) {
                    ThreadUtil.post {
                        loadChapterListener.onChapterLoadFailed(contentChapterId, code, msg1, list)
                    }
                }
            }

            // Completion needs no work of its own, because success and error already clean up and
            // notify.
            override fun onComplete() {

            }
        }

        // This is the only call that starts the fetch; the callback above may fire later and on
        // another thread.
        chapterManager.loadChapterContent(chapterId, isReload, getChapterContentCallBack)
    }

    /**
     * The book is read from its local filePath, with a parser built from this provider's
     * engineContext.
     */
    override fun createEpubInput(bookInfo: YWReadBookInfo): EPubSingleInput {
        return EPubSingleInput(bookInfo.filePath, LocalEPubBookParser(engineContext))
    }

}
