/*
 * Reads, fetches and saves a book's reading position. getReadProgress reads the locally stored
 * OnlineTag synchronously. queryReadProgress asks the server on a background coroutine and reports
 * to the listener on the main thread. saveReadProgress checks its input, then queues one database
 * task that queues a cloud upload, adds a history record, updates the OnlineTag and any existing
 * bookmark, and inserts a ProgressModel row. The object keeps no mutable state of its own; all
 * stored progress lives behind the handle singletons it calls.
 */
package com.xx.reader.bookshelf

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.ReadProgressInfo
import com.xx.reader.api.listener.IBookGetReadProcessListener
import com.xx.reader.api.service.IReadProgressService
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.bookshelf.bean.BookReadProcessBean
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.db.XXProfileHistoryHandle
import com.xx.reader.bookshelf.model.OnlineTag
import com.xx.reader.bookshelf.model.RecordBean
import com.xx.reader.cservice.cloud.XXUploadBookProgressTask
import com.xx.reader.net.NetReq
import com.xx.reader.net.NetResponse
import com.xx.reader.read.db.bookmark.ProgressDBHandle
import com.xx.reader.read.db.bookmark.ProgressModel
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import com.ixlefen.reader.zebra.utils.GSONUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ReadProgressServiceImpl : IReadProgressService {

    private val logTag: String = javaClass.simpleName

    override fun getReadProgress(ccid: Long?): ReadProgressInfo? {
        // A null ccid returns null without touching storage; otherwise its string form is the key
        // for the OnlineTag lookup.
        ccid ?: return null
        val onlineTag = OnlineTagHandle.getInstance().getTag(ccid.toString())
        if (onlineTag == null) {
            Logger.i(logTag, "obtainLocalReadProgress failed,onlineTag is null ", true)
            return null
        }
        val ccid1 = onlineTag.curCCID
        val chapterId = onlineTag.curChapterId
        val lastReadPoint = onlineTag.lastReadPoint
        val anchor = onlineTag.description
        var progressInfo: ReadProgressInfo? = null

        // A stored tag still yields null unless curCCID is positive and curChapterId is zero or
        // more. A tag saved by saveLocalProgress with a missing chapter seq has curChapterId 0, so
        // it still passes this check.
        if (ccid1 > 0 && chapterId >= 0) {
            progressInfo = ReadProgressInfo()
            progressInfo.chapterSeq = chapterId
            progressInfo.ccid = ccid1
            progressInfo.offset = lastReadPoint
            progressInfo.anchor = anchor
            Logger.i(logTag, "obtainLocalReadProgress invoked. progressInfo = $progressInfo", true)
        }
        return progressInfo
    }

    override fun queryReadProgress(
        bookId: String?,
        listener: IBookGetReadProcessListener?
    ) {
        // GlobalScope with no dispatcher runs on Dispatchers.Default and is tied to no lifecycle,
        // so the listener can be called after its owner is gone. Every exit switches to Main
        // before the callback, and a null listener makes each callback a no-op.
        GlobalScope.launch {
            if (bookId.isNullOrEmpty()) {
                withContext(Dispatchers.Main) {
                    listener?.onFail(bookId)
                }
                return@launch
            }

            // bookId is appended to the query string as it is, without URL encoding.
            val responseUrl = ServerUrl.BookShelf.readingProcessInfoUrl + "?bookId=" + bookId
            val response: NetResponse<String> =
                NetReq(String::class.java).setUrl(responseUrl).loadSuspend()
            // Only code 0 counts as success; any other code goes straight to onFail.
            if (response.code == 0) {
                val responseString = response.responseString
                if (responseString.isNullOrEmpty()) {
                    withContext(Dispatchers.Main) {
                        listener?.onFail(bookId)
                    }
                    return@launch
                }
                // The non-null assertion holds because responseString was checked as non-empty
                // just above.
                val bookReadProcess =
                    GSONUtil.fromJson(response.responseString!!, BookReadProcessBean::class.java)
                if (bookReadProcess == null) {
                    withContext(Dispatchers.Main) {
                        listener?.onFail(bookId)
                    }
                    return@launch
                }
                // A parsed body with no data object is treated as a failure, the same as a parse
                // failure.
                if (bookReadProcess.data == null) {
                    withContext(Dispatchers.Main) {
                        listener?.onFail(bookId)
                    }
                    return@launch
                }
                withContext(Dispatchers.Main) {
                    listener?.onProgress(
                        bookReadProcess.data.bookid,
                        bookReadProcess.data.ccid,
                        bookReadProcess.data.restype,
                        bookReadProcess.data.chapterName,
                        bookReadProcess.data.offset
                    )
                }
            } else {
                withContext(Dispatchers.Main) {
                    listener?.onFail(bookId)
                }
                return@launch
            }
        }
    }

    override fun saveReadProgress(
        bookInfo: BookInfo?,
        chapterInfo: ChapterInfo?,
        offset: Int,
        anchor: String?,
        chapterSeq: Int
    ) {
        // A missing book or chapter is logged as an error. The id checks below return silently
        // instead.
        if (bookInfo == null || chapterInfo == null) {
            Logger.e(logTag, "saveReadProgress failed.", true)
            return
        }
        if (bookInfo.id == null || chapterInfo.ccid == null) {
            return
        }
        Logger.e(
            logTag,
            "saveReadProgress title:${chapterInfo.title} offset:${offset} ccid:${chapterInfo.ccid} bid:${bookInfo.id}.",
            true
        )
        // Everything runs in this order inside one ReaderDBTask, off the caller's thread. The
        // cloud upload is only queued here as its own task and is not awaited, so the local writes
        // do not depend on whether it succeeds.
        val commitTask = object : ReaderDBTask() {
            override fun run() {
                super.run()
                uploadProgressToCloud(bookInfo, chapterInfo.ccid, offset)
                saveReadRecord(bookInfo)
                saveLocalProgress(bookInfo, chapterInfo, offset, anchor)
                val progressModel = buildProgressModel(bookInfo, chapterInfo, offset)
                // The insert result is only logged, so a failed insert leaves the OnlineTag and
                // bookmark already updated.
                val progDbResult = ProgressDBHandle.getOrCreateInstance().insertProgress(progressModel)
                Logger.e(logTag, "saveReadProgress result:$progDbResult", true)
            }
        }
        ReaderTaskHandler.getInstance().addTask(commitTask)
    }


    private fun buildProgressModel(
        bookInfo: BookInfo,
        chapterInfo: ChapterInfo,
        offset: Int
    ): ProgressModel {
        val progressModel = ProgressModel()
        progressModel.bookId = bookInfo.id
        progressModel.chapterId = chapterInfo.ccid
        progressModel.chapterName = chapterInfo.title
        progressModel.pos = offset
        // The timestamp is taken when the queued task runs, not when saveReadProgress was called.
        progressModel.progressTime = System.currentTimeMillis()
        return progressModel
    }

    private fun uploadProgressToCloud(
        bookInfo: BookInfo,
        ccid: Long?,
        offset: Int?
    ) {
        val bookProgressInfo = XXUploadBookProgressTask.BookProgressInfo()
        bookProgressInfo.bookId = bookInfo.id
        bookProgressInfo.offset = offset
        bookProgressInfo.ccid = ccid
        bookProgressInfo.updatetime = System.currentTimeMillis()
        // resType is fixed at 1 for every upload from this path.
        bookProgressInfo.resType = 1
        // The request carries a single-element books list, so each save sends one upload request.
        val books = listOf(bookProgressInfo)

        val requestInfo = XXUploadBookProgressTask.RequestInfo()
        requestInfo.books = books

        Logger.e(
            logTag,
            "uploadProgressToCloud ccid:${ccid} offset:${offset} bid:${bookInfo.id}.",
            true
        )
        val uploadBookProgressTask = XXUploadBookProgressTask(
            requestInfo,
            null
        )
        ReaderTaskHandler.getInstance().addTask(uploadBookProgressTask)
    }

    fun saveReadRecord(
        bookInfo: BookInfo
    ) {
        // A null id ends the call with no history record written.
        val cbId = bookInfo.id?.toLong() ?: return
        val recordBean = RecordBean()
        recordBean.cbid = cbId
        recordBean.title = bookInfo.title
        recordBean.author = bookInfo.author
        // The history entry holds only the id, title and author. It carries no chapter or offset.
        XXProfileHistoryHandle.getInstance().addRecord(recordBean, true)
    }

    fun saveLocalProgress(
        bookInfo: BookInfo,
        chapterInfo: ChapterInfo,
        offset: Int,
        anchor: String?
    ) {
        // The tag key is the book id as a string, the same key getReadProgress looks up. If no tag
        // exists, a new one is built from the book's metadata.
        var onLineTag = OnlineTagHandle.getInstance().getTag(bookInfo.id?.toString())
        if (onLineTag == null) {
            onLineTag = createOnlineTag(bookInfo)
        }
        if (onLineTag != null) {
            // The non-null assertion relies on the caller having checked ccid, as saveReadProgress
            // does. Calling this public method directly with a null ccid throws.
            onLineTag.curCCID = chapterInfo.ccid!!

            onLineTag.lastReadPoint = offset.toLong()
            // A missing seq becomes chapter 0.
            onLineTag.curChapterId = chapterInfo.seq?.toInt() ?: 0
            onLineTag.description = anchor
            onLineTag.chapterName = chapterInfo.title
            // addTag stores both new and existing tags, so a tag created above is saved here for
            // the first time.
            OnlineTagHandle.getInstance().addTag(onLineTag)
            Logger.i(logTag, "saveLocalProgress OnlineTagHandle addTag invoked.", true)
            Logger.i(
                logTag,
                "saveLocalProgress title:${chapterInfo.title}" +
                        " offset:${offset} bid:${bookInfo.id} ccid:${chapterInfo.ccid}",
                true
            )
        }

        val cBookId: String? = bookInfo.id?.toString()
        val bookmarkHandle = BookmarkHandle.getInstance()
        // Only an existing bookmark is updated. If none is found, no bookmark is created.
        val mark = bookmarkHandle.queryMark(cBookId, true, false)
        if (mark != null) {
            mark.ccid = chapterInfo.ccid!!
            mark.lastReadChapterName = chapterInfo.title
            // The offset is stored as its decimal string, so an offset of 1520 becomes "1520".
            mark.setStarPointStr(offset.toString())
            BookmarkHandle.getInstance().updateMark(mark)
        }
    }

    fun createOnlineTag(bookInfo: BookInfo): OnlineTag? {
        // Without an id no tag is built, and saveLocalProgress then skips the tag update while
        // still trying the bookmark.
        if (bookInfo.id == null) {
            return null
        }
        val onLineTag = OnlineTag(
            bookInfo.id?.toString(),
            null, System.currentTimeMillis()
        )
        onLineTag.bookAuthor = bookInfo.author
        onLineTag.bookName = bookInfo.title
        // A missing chapter total is stored as 0.
        onLineTag.totalChapterCount = bookInfo.totalChapters?.toInt() ?: 0
        return onLineTag
    }
}
