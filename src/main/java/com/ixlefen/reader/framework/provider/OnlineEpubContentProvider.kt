/*
 * Supplies laid-out chapter pages for an EPUB book whose content comes through an online file
 * provider. loadChapterContent checks the format, reports the start, looks up the chapter item and
 * asks chapterManager for the content. On success, measureChapterAsync lays out pages on an IO
 * task and, unless an interceptor opts out, stores them in mRichPageCache. The cache is shared
 * with isChapterCached and with the success handler that hands pages to the caller. The exits
 * shown here clear the chapter id from loadingChapterIds and deliver caller callbacks through
 * ThreadUtil.post.
 */
package com.ixlefen.reader.framework.provider

import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider
import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.cache.RichPageCacheItem
import com.ixlefen.reader.framework.callback.GetChapterContentCallBack
import com.ixlefen.reader.framework.callback.IChapterLoadCallback
import com.ixlefen.reader.framework.callback.IChapterMeasureCallback
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.controller.EngineContext
import com.ixlefen.reader.framework.entity.ChapterContentItem
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.fileparse.epub.EPubSingleInput
import com.ixlefen.reader.framework.fileparse.epub.parser.OnlineEPubBookParser
import com.ixlefen.reader.framework.layout.ReadPageLoadContext
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.utils.ThreadUtil

/**
 * Epub 格式，在线文件内容提供器
 */
class OnlineEpubContentProvider(
    bookInfo: YWReadBookInfo,
    chapterManager: IChapterManager,
    private val onlineFileProvider: IOnlineFileProvider, // 在线文件提供器
    val pageFormatInterceptor3: IPageFormatInterceptor?,
    pageGenerationEventListener: NormalPageGenerationEventListener, // 书籍加载监听器
    richPageCache: RichPageCache,
    drawStateManager: DrawStateManager,
    engineContext: EngineContext
) : BaseEpubContentProvider(
    bookInfo,
    chapterManager,
    pageFormatInterceptor3,
    pageGenerationEventListener,
    richPageCache,
    drawStateManager,
    engineContext
) {

    /**
     * 排版测量章节，获取章节页面内容
     */
    private fun measureChapterAsync(
        bookInfo: YWReadBookInfo,
        chapterId: Long,
        callback: IChapterMeasureCallback?,
        loadContext: ReadPageLoadContext
    ) {

        // Layout runs inside a ReaderIOTask rather than on the calling thread, so the measure
        // callback is invoked from that task; loadChapterContent re-posts caller notifications
        // with ThreadUtil.post.
        ReaderTaskHandler.getInstance().addTask(
            ReaderIOTask(
                Runnable {
                    // loadPageItems receives null as its first argument plus the chapter id and
                    // load context; its result supplies both pages and the isChanged flag used
                    // below.
                    val bundles = mPageContentFormatter.loadPageItems(
                        null,
                        chapterId,
                        loadContext
                    )
                    // 没有拦截器或拦截器要求时，才把排版结果写入缓存
                    if (pageFormatInterceptor3 == null || pageFormatInterceptor3.needCachePages()) {
                        // With caching enabled, an empty page list fails with code 1005 and
                        // nothing is written, so the cache never receives an empty entry from this
                        // method.
                        if (bundles.pages.isEmpty()) {
                            callback?.onMeasureError(chapterId, 1005, "章节数据加载失败")
                            return@Runnable;
                        }
                        // Each page is passed to bindPageSignature together with the full page
                        // list; toMutableList forces the lazy sequence so every page is bound
                        // before the cache write.
                        val richPageList = bundles.pages.asSequence()
                            .map { pageInfo ->
                                bindPageSignature(bundles.pages, pageInfo, false)
                                pageInfo
                            }.toMutableList()
                        //清除缓存
                        mRichPageCache.remove(chapterId)
                        // The old entry has just been removed, so the new item holds only this
                        // measurement's pages and a re-measure replaces earlier results.
                        mRichPageCache.put(
                            chapterId, RichPageCacheItem().apply {
                                pages.addAll(richPageList)
                            }
                        )
                        // Completion is signalled only after the cache write, so the success
                        // handler's later mRichPageCache.get can find these pages.
                        callback?.onMeasureComplete(chapterId)
                        return@Runnable
                    }
                    // When an interceptor opts out of caching, nothing is written to
                    // mRichPageCache, so success depends only on bundles.isChanged and
                    // isChapterCached stays false for this chapter.
                    if (bundles.isChanged) {
                        callback?.onMeasureComplete(chapterId)
                    } else {
                        // The interceptor path reuses the same code 1005 and message as the
                        // empty-pages case.
                        callback?.onMeasureError(chapterId, 1005, "章节数据加载失败")
                    }
                }
            )
        )
    }


    /**
     * True only when an entry exists and its page list has at least one page; a missing entry or
     * null pages yields false.
     */
    override fun isChapterCached(chapterId: Long): Boolean {
        val chapterItem = mRichPageCache.get(chapterId)
        return chapterItem?.pages?.isNotEmpty() ?: false
    }

    /**
     * 加载章节内容
     */
    override fun loadChapterContent(
        chapterId: Long,
        reloadByForceUpdate: Boolean,
        callback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        // The format check comes before any load event is reported for this chapter.
        checkFormatChanged(pageLoadContext)

        // The internal listener is notified synchronously on the calling thread, while the
        // caller's callback is posted through ThreadUtil.
        normalPageGenerationEventListener.onChapterLoadStart(chapterId, reloadByForceUpdate)
        callback?.let {
            ThreadUtil.post(Runnable {
                callback.onChapterLoadStart(chapterId)
            })
        }


        // A missing chapter item ends the load with code 1004 before chapterManager is asked for
        // anything.
        val chapterItem = getChapterItem(chapterId.toInt())
        if (chapterItem == null) {

            val yReaderException = YWReaderException(
                1004,
                "当前章节不存在",
                null
            )
            normalPageGenerationEventListener.onChapterLoadFailed(
                chapterId,
                reloadByForceUpdate,
                yReaderException
            )
            // The id is removed from loadingChapterIds on this early exit, as it is on the
            // measure-success, measure-failure and fetch-error paths below.
            loadingChapterIds.remove(chapterId)
            callback?.let {
                ThreadUtil.post(Runnable {
                    callback.onChapterLoadFailed(chapterId, 1004, "当前章节不存在", null)
                })
            }
            return
        }
        this.chapterManager.loadChapterContent(chapterId, reloadByForceUpdate,
            object : GetChapterContentCallBack {
                // From here on, every event uses contentChapterId as supplied by the manager
                // rather than the id originally requested; the chapterItem argument is not read.
                override fun onSuccess(chapterItem: ChapterContentItem?, contentChapterId: Long, isDowning: Boolean) {
                    normalPageGenerationEventListener.onChapterContentLoaded(contentChapterId, reloadByForceUpdate)

                    normalPageGenerationEventListener.onChapterMeasureStart(contentChapterId, reloadByForceUpdate)

                    measureChapterAsync(
                        bookInfo,
                        contentChapterId,
                        object :
                            IChapterMeasureCallback {
                            // A layout failure is reported to the listener as a measure failure
                            // but to the caller as a load failure, with the same code and message.
                            override fun onMeasureError(chapterId: Long, errorCode: Int, msg: String) {

                                val yReaderException = YWReaderException(errorCode, msg, null)
                                normalPageGenerationEventListener.onChapterMeasureFailed(
                                    chapterId,
                                    reloadByForceUpdate,
                                    yReaderException
                                )
                                loadingChapterIds.remove(chapterId)
                                callback?.let {
                                    ThreadUtil.post(Runnable {
                                        callback.onChapterLoadFailed(chapterId, errorCode, msg, null)
                                    })
                                }
                            }

                            override fun onMeasureComplete(measuredChapterId: Long) {
                                normalPageGenerationEventListener.onChapterMeasureSuccess(measuredChapterId, reloadByForceUpdate)
                                loadingChapterIds.remove(measuredChapterId)
                                callback?.let {
                                    // mRichPageCache.get runs inside the posted Runnable, so it
                                    // reads the cache when the Runnable executes; when an
                                    // interceptor skipped caching, the entry can be absent and
                                    // null is passed as the pages.
                                    ThreadUtil.post(Runnable { callback.onPagesLoaded(measuredChapterId, mRichPageCache.get(measuredChapterId)?.pages) })
                                }
                                // Paragraph-end signatures are refreshed with the book id and
                                // measured id right after the page delivery is queued, not after
                                // it runs.
                                refreshParaEndSignature(bookInfo.getBookId(), measuredChapterId)
                            }
                        },
                        pageLoadContext
                    )
                }

                // No action is taken here, so loading state is cleared only by the success and
                // error handlers.
                override fun onComplete() {

                }

                // The optional error payload is wrapped in a list; for example onError(code, msg,
                // null, 7) calls handleSpecials with an empty list for chapter 7.
                override fun onError(errorCode: Int, message: String?, chapterItem: Any?, chapterId: Long) {
                    val list = mutableListOf<Any>()
                    chapterItem?.let {
                        list.add(it)
                    }
                    handleSpecials(errorCode, message, list, chapterId)
                }

                fun handleSpecials(
                    errorCode: Int,
                    message: String?,
                    chapterItem: List<Any>?,
                    chapterId: Long
                ) {
                    // A null or blank message becomes the empty string for both the exception and
                    // the caller callback; for example "  " is passed on as "".
                    val exception = YWReaderException(errorCode, message.takeUnless { it.isNullOrBlank() } ?: "", null)
                    normalPageGenerationEventListener.onChapterLoadFailed(chapterId, reloadByForceUpdate, exception)
                    loadingChapterIds.remove(chapterId)
                    callback?.let{
                        ThreadUtil.post(Runnable {
                            callback.onChapterLoadFailed(
                                chapterId, errorCode, message.takeUnless { it.isNullOrBlank() } ?: "", chapterItem
                            )
                        })
                    }
                }
            })
    }

    /**
     * Pairs the book's file path with an OnlineEPubBookParser built from the book id,
     * onlineFileProvider and engineContext, so EPUB parsing reads through the online provider.
     */
    override fun createEpubInput(bookInfo: YWReadBookInfo): EPubSingleInput {
        return EPubSingleInput(
            bookInfo.getFilePath(),
            OnlineEPubBookParser(bookInfo.getBookId(), onlineFileProvider, engineContext)
        )
    }
}
