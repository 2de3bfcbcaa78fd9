/*
 * Callback contract through which an online chapter download task reports success with per-chapter
 * auth results, or failure with a code and message, echoing back the book id, chapter ids and
 * task.
 */
package com.xx.reader.bookdownload.task

import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.ChapterAuthResult

interface XXOnlineChapterDownLoadListener {
    fun onSuccess(
        bookId: String?,
        chapterIdList: List<Long>?,
        result: BookAuthResult?,
        chapterAuthResultList: List<ChapterAuthResult>?,
        task: XXOnlineChapterTxtDownloadTask
    )

    fun onError(
        bookId: String?,
        chapterIdList: List<Long>?,
        result: BookAuthResult?,
        code: Int,
        msg: String?,
        task: XXOnlineChapterTxtDownloadTask
    )
}
