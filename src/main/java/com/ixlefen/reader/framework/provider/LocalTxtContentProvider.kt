/*
 * Turns a local plain-text book into pages one byte window ("buffer") at a time. The first call to
 * loadLocalContent opens and parses the file on the IO dispatcher. After that, each load reads one
 * buffer forward or backward from an absolute stream position and hands it to
 * LocalTxtPageContentFormatter. The pages of each loaded buffer are pinned to absolute file
 * offsets, and the buffer's start/end pair is recorded in buffPosPositions, which getNextBuffId
 * and getPreBuffId search to step between neighbouring buffers. Line insertion, reflow and removal
 * go through the same formatter, and their results are reported to lineModifiedListener.
 */
package com.ixlefen.reader.framework.provider

import android.os.SystemClock
import android.text.TextUtils
import androidx.annotation.WorkerThread
import com.ixlefen.reader.engine.QTextPage
import com.ixlefen.reader.engine.fileparse.txt.ReadSingleTxtInput
import com.ixlefen.reader.engine.model.Book
import com.ixlefen.reader.engine.repage.insert.QTextSpecialLineInfo
import com.ixlefen.reader.engine.repage.remove.RemoveAction
import com.ixlefen.reader.framework.cache.RichPageCache
import com.ixlefen.reader.framework.cache.RichPageCacheItem
import com.ixlefen.reader.framework.callback.IChapterLoadCallback
import com.ixlefen.reader.framework.callback.IPageFormatInterceptor
import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.callback.NormalPageGenerationEventListener
import com.ixlefen.reader.framework.controller.EngineContext
import com.ixlefen.reader.framework.coroutines.YWReaderScope
import com.ixlefen.reader.framework.entity.ChapterContentItem
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.entity.reader.PageItemBundles
import com.ixlefen.reader.framework.entity.reader.PageItemRemoveBundles
import com.ixlefen.reader.framework.exception.YWReaderException
import com.ixlefen.reader.framework.formatter.LocalTxtPageContentFormatter
import com.ixlefen.reader.framework.layout.ReadPageLoadContext
import com.ixlefen.reader.framework.manager.DrawStateManager
import com.ixlefen.reader.framework.manager.IChapterManager
import com.ixlefen.reader.framework.monitor.EngineRdmUtils
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import com.ixlefen.reader.framework.utils.ThreadUtil
import com.ixlefen.reader.framework.utils.log.Logger
import format.util.CharsetUtil
import java.io.File
import java.nio.charset.Charset
import java.util.Vector
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The cache, generation listener, draw state and engine context go to the base provider; the page
 * format interceptor is only handed to the formatter, once, in init.
 */
class LocalTxtContentProvider(
    val bookInfo: YWReadBookInfo, private val chapterManager: IChapterManager, pageFormatInterceptor: IPageFormatInterceptor,
    pageGenerationEventListener: NormalPageGenerationEventListener, richPageCache: RichPageCache, drawStateManager: DrawStateManager,
    engineContext: EngineContext, private val specialPageListener: ISpecialPageExListener?
) : BaseContentProvider(richPageCache, pageGenerationEventListener, drawStateManager, engineContext) {

    /**
     * Byte length of the book file, set from File.length() when loadLocalContent first opens the
     * book. It stays 0 until then, so the range check in loadLocalContent and the forward bound in
     * preLoadAdjacentBuffs compare against 0 before the first open.
     */
    var buffLength: Int = 0
        private set
    /**
     * Reader over the parsed file. While it is null, loadLocalContent takes the open-and-parse
     * path, and any direct load reads nothing and ends in the -1000 failure branch.
     */
    var txtInput: ReadSingleTxtInput? = null
    private val pageContentFormatter: LocalTxtPageContentFormatter = LocalTxtPageContentFormatter(bookInfo, chapterManager, drawStateManager, engineContext, specialPageListener)
    /**
     * Recorded (absolute start, absolute end) pairs of loaded buffers. It is a copy-on-write list,
     * so the lookups can iterate while IO coroutines add or replace entries; it is cleared
     * whenever loading restarts from scratch.
     */
    private val buffPosPositions = CopyOnWriteArrayList<Pair<Long, Long>>()

    init {
        pageContentFormatter.setInterceptor(pageFormatInterceptor)
    }

    /**
     * First load of a session: reads forward from startPos and wraps the caller's callback so
     * every event reaches it through ThreadUtil.post. Because the load is forward, absStartPos
     * equals startPos, so forwarding startPos on load start matches the id the wrapper receives.
     */
    private fun loadBuffsOnFirst(startPos: Long, chapterLoadCallback: IChapterLoadCallback?, pageLoadContext: ReadPageLoadContext) {
        loadTxtContent(startPos, true, false, object : IChapterLoadCallback {
            override fun onChapterLoadFailed(pChapterId: Long, errorCode: Int, msg: String, pBookId: List<Any>?) {
                if (chapterLoadCallback != null) {
                    ThreadUtil.post(Runnable { chapterLoadCallback.onChapterLoadFailed(pChapterId, errorCode, msg, pBookId) })
                }
            }

            override fun onPagesLoaded(pId: Long, pages: Vector<ReadPageInfo<*>>?) {
                if (chapterLoadCallback != null) {
                    ThreadUtil.post(Runnable { chapterLoadCallback.onPagesLoaded(pId, pages) })
                }
            }

            override fun onChapterLoadStart(curId: Long) {
                if (chapterLoadCallback != null) {
                    ThreadUtil.post(Runnable { chapterLoadCallback.onChapterLoadStart(startPos) })
                }
            }
        }, pageLoadContext)
    }

    /**
     * @param pos 传入的是文件流的绝对位置
     * @param neadValidCnt 是否需要有效映射的页组，首次加载不要，向下或向上预加载要。
     * */
    @Synchronized
    private fun loadTxtContent(
        pos: Long, isNext: Boolean, neadValidCnt: Boolean, chapterLoadCallback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        Logger.debug("LocalTxt", "loadTxtContent" + pos + " " + isNext)
        var page = 0L
        var absStartPos = 0L
        var absEndPos = 0L
        // Thread CPU time, not wall-clock time, is what reportLocalTxtParse receives as the start
        // time.
        val loadStartTime = SystemClock.currentThreadTimeMillis()
        // A null holder, whether because no reader is open or because the read returned nothing,
        // takes the -1000 failure branch at the end.
        val buffHolder: ReadSingleTxtInput.BuffHolder? = txtInput?.readText(pos, isNext)
        if (buffHolder != null) {
            EngineRdmUtils.reportLocalTxtParse(buffHolder.text, loadStartTime, "0")
            val chapterContentItem = ChapterContentItem()
            chapterContentItem.charset = bookInfo.encoding
            // A buffer is not a real chapter, so the content item gets a fixed id chosen only by
            // direction: one constant for forward loads and Long.MIN_VALUE for backward loads.
            page = if (isNext) 4611686018427387904L else Long.MIN_VALUE
            chapterContentItem.chapterId = page
            chapterContentItem.content = buffHolder.text
            chapterContentItem.buffLen = buffHolder.end - buffHolder.start
            // A forward read spans pos to the buffer's end; a backward read spans the buffer's
            // start to pos. For example, if a backward read from 8192 returns a buffer covering
            // 4096..8192, then absStart is 4096 and absEnd is 8192.
            absStartPos = if (isNext) pos else buffHolder.start
            absEndPos = if (isNext) buffHolder.end else pos
            // Listener events are keyed by absStartPos and fire in this order: load start, content
            // loaded, measure start, then measure success or failure.
            normalPageGenerationEventListener.onChapterLoadStart(absStartPos, false)
            if (chapterLoadCallback != null) {
                ThreadUtil.postOrRun(Runnable { chapterLoadCallback.onChapterLoadStart(absStartPos) }, true)
            }
            normalPageGenerationEventListener.onChapterContentLoaded(absStartPos, false)
            normalPageGenerationEventListener.onChapterMeasureStart(absStartPos, false)
            // The buffer's start is passed as the base offset for layout. A null result means
            // layout failed and leads to error -2000.
            val converterList = pageContentFormatter.loadPageItems(chapterContentItem, buffHolder.start, pageLoadContext)
            if (converterList != null) {
                normalPageGenerationEventListener.onChapterMeasureSuccess(absStartPos, false)
                // Page pinning and recording of the buffer pair happen only when a callback is
                // supplied. Without one, the pages are laid out but buffPosPositions is left
                // unchanged.
                if (chapterLoadCallback != null) {
                    if (converterList.pages.isNotEmpty()) {
                        val firstPage = converterList.pages.firstElement()
                        // The first page's absStart and relStart, plus its first line's absStart
                        // and chapterEndOffset, are all forced to absStartPos.
                        firstPage.absStart = absStartPos
                        firstPage.relStart = absStartPos
                        if (firstPage.firstLine != null) {
                            firstPage.firstLine!!.absStart = absStartPos
                        }
                        if (firstPage.firstLine != null) {
                            firstPage.firstLine!!.chapterEndOffset = absStartPos
                        }
                        // The last page is pinned to absEndPos for every backward load, but for a
                        // forward load only when the buffer reaches bookInfo.fileLength. Otherwise
                        // the end computed by the formatter stays.
                        if (!isNext || absEndPos >= bookInfo.fileLength) {
                            val lastPage = converterList.pages.lastElement()
                            lastPage.absEnd = absEndPos
                            if (lastPage.lastLine != null) {
                                lastPage.lastLine!!.absEnd = absEndPos
                            }
                            lastPage.relEnd = absEndPos
                            if (lastPage.lastLine != null) {
                                lastPage.lastLine!!.chapterEndOffset = absEndPos
                            }
                        }
                        // Records the buffer as absStartPos up to the last page's absEnd, which
                        // equals absEndPos whenever the pinning above ran.
                        updateBuffPosPosition(Pair(absStartPos, converterList.pages.lastElement().absEnd))
                    }
                    // The callback receives the formatter's own page vector, keyed by absStartPos.
                    ThreadUtil.postOrRun(Runnable { chapterLoadCallback.onPagesLoaded(absStartPos, converterList.pages) }, true)
                }
            } else {
                // On layout failure the listener is keyed by absStartPos, while the callback gets
                // the requested pos.
                normalPageGenerationEventListener.onChapterMeasureFailed(absStartPos, false, YWReaderException(-2000, "排本本地内容出现错误", null)
                )
                if (chapterLoadCallback != null) {
                    ThreadUtil.postOrRun(Runnable {
                        chapterLoadCallback.onChapterLoadFailed(
                            pos, -2000, "排本本地内容出现错误", null
                        )
                    }, true)
                }
            }
        } else {
            // When nothing was read, the listener is keyed by pos for a forward load and by 0 for
            // a backward load. It gets a measure-start event immediately followed by load-failed.
            val startPos: Long = if (isNext) pos else 0
            normalPageGenerationEventListener.onChapterMeasureStart(startPos, false)
            normalPageGenerationEventListener.onChapterLoadFailed(startPos, false,
                YWReaderException(-1000, "加载TXT内容出错", null)
            )
            if (chapterLoadCallback != null) {
                ThreadUtil.postOrRun(Runnable {
                    chapterLoadCallback.onChapterLoadFailed(pos, -1000, "加载TXT内容出错", null)
                }, true)
            }
        }
    }

    /**
     * Replaces the first recorded pair that shares the new pair's start or its end; otherwise it
     * appends. For example, with (0, 4000) stored, recording (0, 4100) replaces it, while (4000,
     * 8000) is appended.
     */
    private fun updateBuffPosPosition(pair: Pair<Long, Long>) {
        var targetPair: Pair<Long, Long>? = null
        for (buffPos in buffPosPositions) {
            if (buffPos.first == pair.first || buffPos.second == pair.second) {
                targetPair = buffPos
                break
            }
        }
        if (targetPair != null) {
            val update = buffPosPositions.indexOf(targetPair)
            if (update >= 0) {
                buffPosPositions[update] = pair
            } else {
                buffPosPositions.add(pair)
            }
        } else {
            buffPosPositions.add(pair)
        }
        Logger.debug("LocalTxtContentProvider", "after updateBuffPosPosition,buffPosPosition:" + buffPosPositions)
    }

    /**
     * 获取指定位置的buff大小
     * @param pos 这个位置是流的绝对位置
     * */
    fun getBuffByteLength(pos: Int): Int {
        // Size of the byte block readBytes returns at pos, or 0 when no reader is open.
        return txtInput?.readBytes(pos)?.size ?: 0
    }

    //生成章节内容
    fun formatAndNotifyPages(
        chapterId: Long, srcPages: List<ReadPageInfo<QTextPage?>?>?, lines: List<QTextSpecialLineInfo?>?,
        pageLoadContext: ReadPageLoadContext
    ) {
        // Source pages are converted to rich page items and rebuilt with the special lines
        // inserted. The listener is told only when both the bundle and its pages are non-null.
        val newReadPageBundles = pageContentFormatter.rebuildPagesWithLines(
            chapterId,
            RichPageCacheItem.toRichPageItems(srcPages),
            lines, pageLoadContext
        )
        if (newReadPageBundles != null && newReadPageBundles.pages != null) {
            lineModifiedListener?.onLineInserted(chapterId, newReadPageBundles.pages)
        }
    }

    fun loadLocalContent(
        startPos: Long, isNext: Boolean, needDelAll: Boolean, chapterLoadCallback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        Logger.info("LocalTxt", "loadLocalContent" + startPos + " " + isNext)
        // An out-of-range startPos is only logged; loading still proceeds.
        if (startPos >= buffLength || startPos < 0) {
            Logger.error(
                "LocalTxt",
                "load error content startPos=" + startPos + " buffLen=" + buffLength + " will go on loading "
            )
        }
        // First use: the file must be located, measured and parsed on the IO dispatcher before any
        // buffer can be read.
        if (txtInput == null) {
            YWReaderScope.scope.launch(Dispatchers.IO) {
                val filePath = bookInfo.filePath
                val book = if (filePath.isNullOrBlank()) null else File(filePath)
                // A missing or blank path is reported on Main with chapter id 0. It goes through
                // the chapterLoadCallback parameter.
                if (book == null || !book.exists()) {
                    withContext(Dispatchers.Main) {
                        normalPageGenerationEventListener.onChapterLoadFailed(
                            startPos,
                            false,
                            YWReaderException(1003, "书籍不存在", null)
                        )
                        chapterLoadCallback?.onChapterLoadFailed(
                            0,
                            1003,
                            "书籍不存在",
                            null
                        )
                    }
                    return@launch
                }
                // From here on, buffLength bounds forward preloading.
                buffLength = book.length().toInt()
                // With a non-empty encoding, the parse engine parses using that key; otherwise it
                // parses without one. A null parse engine leaves readBook null.
                val readBook: Book? =
                    if (!TextUtils.isEmpty(bookInfo.encoding)) engineContext.parseEngine?.parseBookWithKey(
                        book.absolutePath,
                        1,
                        bookInfo.encoding,
                        null
                    ) else engineContext.parseEngine?.parseBook(book.absolutePath, 1, null)
                // Falls back to the platform default charset name when parsing produced no book.
                bookInfo.encoding = readBook?.path ?: Charset.defaultCharset().name()
                // If no book was produced, txtInput stays null, so the first load below fails with
                // -1000.
                txtInput = readBook?.source as ReadSingleTxtInput?
                loadBuffsOnFirst(startPos, chapterLoadCallback, pageLoadContext)
            }
        } else {
            // needDelAll drops all recorded buffer pairs and restarts as a first load. Otherwise a
            // single load runs in the requested direction.
            if (needDelAll) {
                buffPosPositions.clear()
                YWReaderScope.scope.launch(Dispatchers.IO) {
                    loadBuffsOnFirst(startPos, chapterLoadCallback, pageLoadContext)
                }
            } else {
                YWReaderScope.scope.launch(Dispatchers.IO) {
                    loadTxtContent(startPos, isNext, false, chapterLoadCallback, pageLoadContext)
                }
            }
        }
    }

    fun closeTxtInput() {
        txtInput?.isAvailable()
    }

    /**
     * The backward preload runs only when its start is above 0, and the forward preload only when
     * its start is below buffLength. For example, with buffLength 10000, the arguments (0, 10000)
     * preload nothing.
     */
    fun preLoadAdjacentBuffs(
        preLoadPrevBuffStartPos: Long, preLoadNextBuffStartPos: Long, chapterLoadCallback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        if (preLoadPrevBuffStartPos > 0) {
            preLoadLocalBuffContent(preLoadPrevBuffStartPos, false, chapterLoadCallback, pageLoadContext)
        }
        if (preLoadNextBuffStartPos < buffLength) {
            preLoadLocalBuffContent(preLoadNextBuffStartPos, true, chapterLoadCallback, pageLoadContext)
        }
    }

    fun preLoadLocalBuffContent(
        startPos: Long, isNext: Boolean, chapterLoadCallback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        // Each preload runs in its own IO coroutine. Because loadTxtContent is @Synchronized, it
        // runs one at a time with other loads on this provider.
        YWReaderScope.scope.launch(Dispatchers.IO) {
            loadTxtContent(startPos, isNext, true, chapterLoadCallback, pageLoadContext)
        }
    }

    fun reLoadOtherContent(
        startPos: Long, chapterLoadCallback: IChapterLoadCallback?,
        pageLoadContext: ReadPageLoadContext
    ) {
        // Forgets every recorded buffer, then loads forward from startPos as a fresh start.
        buffPosPositions.clear()
        YWReaderScope.scope.launch(Dispatchers.IO) {
            loadTxtContent(startPos, true, false, chapterLoadCallback, pageLoadContext)
        }
    }

    fun formatLocalPages(
        chapterId: Long, srcPages: List<ReadPageInfo<QTextPage?>?>?, modifyActions: List<ReadPageInfo<QTextPage?>?>?,
        pageLoadContext: ReadPageLoadContext
    ): PageItemBundles {
        // Returns the reflowed bundle without notifying any listener; the caller decides what to
        // do with it.
        return pageContentFormatter.reflowPages(
            chapterId, srcPages, modifyActions, pageLoadContext
        )
    }

    fun removePages(
        chapterId: Long,
        reflowPages: List<RemoveAction>?,
        srcPages: List<ReadPageInfo<QTextPage?>?>,
        curPage: ReadPageInfo<QTextPage?>,
        pageLoadContext: ReadPageLoadContext
    ) {
        var itemRemoveBundles: PageItemRemoveBundles? = null
        // Splits srcPages at curPage: pages before it become the first list, and curPage onward
        // the second. For example, with five pages and curPage at index 2, the lists are [0,1] and
        // [2,3,4]. If curPage is absent, the first list is empty and all pages go second.
        var index = srcPages.indexOf(curPage)
        if (index == -1) {
            itemRemoveBundles = pageContentFormatter.removePages(
                chapterId, ArrayList<ReadPageInfo<QTextPage?>?>(), srcPages, reflowPages, pageLoadContext
            )
        } else {
            itemRemoveBundles = pageContentFormatter.removePages(chapterId, srcPages.subList(0, index), srcPages.subList(index, srcPages.size), reflowPages, pageLoadContext)
        }
        // Listeners hear of the removal only when the formatter returns a bundle.
        itemRemoveBundles?.let { lineModifiedListener?.onLinesRemoved(chapterId, it.removeIndexes, it.pages) }
    }

    /**
     * Returns the end of the recorded buffer that starts exactly at pos. An unrecorded pos yields
     * null whatever its relation to buffLength.
     */
    fun getNextBuffId(pos: Long): Long? {
        for (buffPos in buffPosPositions) {
            if (buffPos.first == pos) {
                Logger.info("TAG", "find next buffId ")
                return buffPos.second
            }
        }
        Logger.info("TAG", "not find next buffId ")
        return if (pos >= buffLength) {
            null
        } else {
            null
        }
    }

    /**
     * Returns the start of the recorded buffer that ends exactly at pos. An unrecorded pos above 0
     * falls back to 0L, the file start; pos 0 or below yields null.
     */
    fun getPreBuffId(pos: Long): Long? {
        for (buffId in buffPosPositions) {
            if (buffId.second == pos) {
                Logger.info("TAG", "find pre buffId ")
                return buffId.first
            }
        }
        Logger.info("TAG", "not find pre buffId ")
        return if (pos > 0) 0L else null
    }

    /**
     * Stores the file length and detected charset on bookInfo, then reports whether the file
     * exists. The length is read before the existence check, and File.length() gives 0 for a
     * missing file. Any exception is logged and yields false.
     */
    @WorkerThread
    override fun doOpenBook(): Boolean {
        try {
            val file = File(bookInfo.filePath)
            bookInfo.fileLength = file.length()
            bookInfo.encoding = CharsetUtil.charsetDetect(file)
            return file.exists()
        } catch (e: Exception) {
            Logger.warn("LocalTxtContentProvider", "openBook exception : $e")
        }
        return false
    }

    companion object
}
