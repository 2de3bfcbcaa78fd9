/*
 * Loads a book's info and chapter list for text-to-speech playback, and saves playback progress.
 * getBookInfo fetches both locally and in parallel on GlobalScope. If either result is null, it
 * falls back to openBookWithCloud, which turns two callback-based queries into
 * CompletableDeferreds, awaits both, and reports success or failure on the main thread.
 * saveTtsProgress either saves progress directly or queues the writes as a ReaderDBTask.
 */
package com.xx.reader.ttsplay.manager

import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.bookreader.ContentServiceImpl
import com.xx.reader.bookshelf.ReadProgressServiceImpl
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object TtsSourceManager {
    private val TAG = "TtsSourceManager"

    fun getBookInfo(
        bookId: Long?,
        calllback: TtsOpenBookCallback?
    ) {
        // Both async requests start before either await, so the two local fetches overlap.
        GlobalScope.launch {
            val bookInfoTask = async {
                ContentServiceImpl.getBookInfo(bookId)
            }
            val chapterInfoTask = async {
                ContentServiceImpl.getChapterList(bookId)
            }
            val bookInfo = bookInfoTask.await()
            val chapterList = chapterInfoTask.await()
            // A null result from either fetch sends the whole load to the cloud path, so the book
            // is never opened with partial data.
            if (bookInfo != null && chapterList != null) {
                withContext(Dispatchers.Main) {
                    calllback?.onBookOpened(bookInfo, chapterList)
                }
            } else {
                // Still runs off the main thread; openBookWithCloud switches to Main itself before
                // calling back.
                openBookWithCloud(bookId, calllback)
            }
        }
    }

    /**
     * 云端兜底
     */
    suspend fun openBookWithCloud(
        bookId: Long?,
        calllback: TtsOpenBookCallback?
    ): Unit? {
        // onFailed completes with null rather than an exception, so a failed query reaches the
        // same failure branch as a missing result.
        val deferredBookInfo = CompletableDeferred<BookInfo?>()
        ContentServiceImpl.queryBookInfo(
            bookId,
            object : CommonCallback<BookInfo> {
                override fun onSuccess(result: BookInfo?) {
                    deferredBookInfo.complete(result)
                }

                override fun onFailed(code: Int, msg: String) {
                    deferredBookInfo.complete(null)
                }
            })
        val deferredChapterList = CompletableDeferred<List<ChapterInfo>?>()
        ContentServiceImpl.queryChapterList(
            bookId,
            object : CommonCallback<List<ChapterInfo>> {
                override fun onSuccess(result: List<ChapterInfo>?) {
                    deferredChapterList.complete(result)
                }

                override fun onFailed(
                    code: Int,
                    msg: String
                ) {
                    deferredChapterList.complete(null)
                }
            })
        // Both queries were issued before this first await, so they run concurrently.
        val bookInfo = deferredBookInfo.await()
        val chapterList = deferredChapterList.await()
        // Returns the callback's Unit, or null when the callback is null, which is why the return
        // type is Unit?.
        return withContext(Dispatchers.Main) {
            if (bookInfo != null && chapterList != null) {
                calllback?.onBookOpened(bookInfo, chapterList)
            } else {
                calllback?.onFailed(-1, "书籍信息加载失败")
            }
        }
    }

    fun saveTtsProgress(bookInfo: BookInfo?, chapterInfo: ChapterInfo?, offset: Int, immediately: Boolean) {
        if (bookInfo == null || chapterInfo == null) {
            return
        }
        // The immediate path calls saveReadProgress directly; the other path writes a read record
        // plus local progress inside a task queued on ReaderTaskHandler.
        if (immediately) {
            ReadProgressServiceImpl.saveReadProgress(bookInfo, chapterInfo, offset, "", 0)
        } else {
            val commitTask = object : ReaderDBTask() {
                override fun run() {
                    super.run()
                    ReadProgressServiceImpl.saveReadRecord(bookInfo)
                    ReadProgressServiceImpl.saveLocalProgress(bookInfo, chapterInfo, offset, "")
                }
            }
            ReaderTaskHandler.getInstance().addTask(commitTask)
        }
    }
}
