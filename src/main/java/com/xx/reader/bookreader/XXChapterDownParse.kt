/*
 * Starts chapter text downloads for a book and relays the outcome to an optional DownloadCallback.
 * downChapter handles at most one chapter, and batDownChapter handles a list. Each call builds its
 * own anonymous XXOnlineChapterDownLoadListener that forwards success and error results unchanged,
 * dropping the task argument. It then creates an XXOnlineChapterTxtDownloadTask with that
 * listener, sets priority 4 and enqueues it on the shared ReaderTaskHandler. Nothing is awaited,
 * so results arrive later through the listener. The object keeps no state between calls.
 */
package com.xx.reader.bookreader

import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.api.listener.DownloadCallback
import com.xx.reader.bookdownload.task.XXOnlineChapterDownLoadListener
import com.xx.reader.bookdownload.task.XXOnlineChapterTxtDownloadTask
import com.ixlefen.component.task.ReaderTaskHandler

internal object XXChapterDownParse {


    /**
     * @param reqBookid 书籍ID
     * @param callback 这儿可以空
     */
    fun downChapter(
        reqBookid: String?,
        reqChapter: Long?,
        flag: Boolean,
        callback: DownloadCallback?
    ) {
        // The adapter lets a null callback pass through: every forward uses ?., so downloads still
        // run when nobody listens.
        val onlineChapterDownLoadListener: XXOnlineChapterDownLoadListener =
            object : XXOnlineChapterDownLoadListener {
                override fun onSuccess(
                    cbid: String?,
                    chapterIds: List<Long>?,
                    bookAuthResult: BookAuthResult?,
                    chapterAuthResults: List<ChapterAuthResult>?,
                    task: XXOnlineChapterTxtDownloadTask
                ) {
                    callback?.onSuccess(
                        cbid,
                        chapterIds,
                        bookAuthResult,
                        chapterAuthResults
                    )

                }

                override fun onError(
                    cbid: String?,
                    chapterIds: List<Long>?,
                    bookAuthResult: BookAuthResult?,
                    code: Int,
                    desc: String?,
                    task: XXOnlineChapterTxtDownloadTask
                ) {
                    callback?.onFailed(cbid, chapterIds, bookAuthResult, code, desc)

                }
            }
        val reqIds = mutableListOf<Long>()
        // A null reqChapter leaves the list empty, and the task is still created and queued with
        // no chapter ids.
        if (reqChapter != null) reqIds.add(reqChapter)
        // flag is passed through unchanged, with false as the last constructor argument.
        val mTask = XXOnlineChapterTxtDownloadTask(
            reqBookid,
            reqIds,
            onlineChapterDownLoadListener, flag, false
        )
        // Both methods use the same priority 4, so single and batch downloads are queued at the
        // same level.
        mTask.priority = 4
        ReaderTaskHandler.getInstance().addTask(mTask)

    }

    fun batDownChapter(
        reqBookid: String?,
        reqChapters: List<Long>?,
        callback: DownloadCallback?
    ) {
        // Same forwarding adapter as in downChapter.
        val onlineChapterDownLoadListener: XXOnlineChapterDownLoadListener =
            object : XXOnlineChapterDownLoadListener {
                override fun onSuccess(
                    cbid: String?,
                    chapterIds: List<Long>?,
                    bookAuthResult: BookAuthResult?,
                    chapterAuthResults: List<ChapterAuthResult>?,
                    task: XXOnlineChapterTxtDownloadTask
                ) {
                    callback?.onSuccess(
                        cbid,
                        chapterIds,
                        bookAuthResult,
                        chapterAuthResults
                    )

                }

                override fun onError(
                    cbid: String?,
                    chapterIds: List<Long>?,
                    bookAuthResult: BookAuthResult?,
                    code: Int,
                    desc: String?,
                    task: XXOnlineChapterTxtDownloadTask
                ) {
                    callback?.onFailed(cbid, chapterIds, bookAuthResult, code, desc)

                }
            }
        // reqChapters is passed as given, including null, and this call uses the four-argument
        // constructor with true.
        val mTask = XXOnlineChapterTxtDownloadTask(
            reqBookid,
            reqChapters,
            onlineChapterDownLoadListener, true
        )

        mTask.priority = 4
        ReaderTaskHandler.getInstance().addTask(mTask)
    }

}
