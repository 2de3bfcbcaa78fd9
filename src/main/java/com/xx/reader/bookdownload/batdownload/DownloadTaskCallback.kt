/*
 * Collects the results of one chunk of a batch download. doBatDownload creates one instance per
 * chunk, and all of them share one lock, one pending counter and one pair of pass/fail lists, so
 * every chunk's results pile into the same lists. The decrement and the zero check both run under
 * the lock. As a result, the callback whose decrement reaches zero reports onDownloadFinished, and
 * it passes the shared lists themselves.
 */
package com.xx.reader.bookdownload.batdownload

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.listener.DownloadCallback
import java.util.concurrent.atomic.AtomicInteger

class DownloadTaskCallback(
    private val lock: Any,
    private val taskCount: AtomicInteger,
    private val handle: XXChapterBatHandle,
    private val passIds: ArrayList<Long>,
    private val failIds: ArrayList<Long>
) : DownloadCallback {
    override fun onFailed(
        bookId: String?,
        chapterIds: List<Long>?,
        bookAuthResult: BookAuthResult?,
        errorCode: Int,
        errorMsg: String?
    ) {
        synchronized(lock) {
            // A failed chunk marks every requested id as failed. Null ids add nothing, but the
            // chunk still counts as done.
            chapterIds?.let { failIds.addAll(it) }
            taskCount.getAndDecrement()
            Logger.i(
                "XXChapterBatHandle",
                "onFailed ....taskCount.get() = ${taskCount.get()}",
                true
            )
            if (taskCount.get() == 0) {
                handle.getListener()?.onDownloadFinished(passIds, failIds)
            }
        }
    }

    override fun onSuccess(
        bookId: String?,
        chapterIds: List<Long>?,
        bookAuthResult: BookAuthResult?,
        chapterAuthResults: List<ChapterAuthResult>?
    ) {
        synchronized(lock) {
            //按鉴权结果记录通过与失败的章节
            chapterAuthResults?.forEach {
                if (it.code == ChapterAuthResult.ChapterAuthCode.PASS.value) {
                    // Ids that are null or not numeric are dropped from both lists, so passed plus
                    // failed can be fewer than requested. A null result list likewise adds
                    // nothing.
                    it.chapterId?.toLongOrNull()?.let {
                        passIds.add(it)
                    }

                } else {
                    it.chapterId?.toLongOrNull()?.let {
                        failIds.add(it)
                    }
                }

            }
            taskCount.getAndDecrement()
            Logger.i(
                "XXChapterBatHandle",
                "onSuccess ..taskCount.get() = ${taskCount.get()}..",
                true
            )
            if (taskCount.get() == 0) {
                handle.getListener()?.onDownloadFinished(passIds, failIds)
            }
        }

    }
}
