/*
 * Implements the bookshelf service as a singleton that sends reading-progress and bookshelf
 * requests to local databases, a config store and the server. Saving progress goes through
 * saveReadProgress. It queues one database task that uploads the position, records history and
 * then writes the OnlineTag and bookmark rows, in that order. Local progress is read back from the
 * OnlineTag row. Cloud progress is fetched in a coroutine, and the listener gets every outcome on
 * the main dispatcher. Adding to the bookshelf needs a login; when the user is logged out, the
 * request waits until the top ReaderBaseActivity reports the login result.
 */
package com.xx.reader.bookshelf

import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.appconfig.ServerUrl
import com.qq.reader.common.Init
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.qq.reader.common.login.LoginManager
import com.qq.reader.common.web.js.JSAddToBookShelf
import com.qq.reader.component.logger.Logger
import com.xx.reader.bookshelf.model.OnlineTag
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.ReaderApplication
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.ReadProgressInfo
import com.xx.reader.api.listener.IBookGetReadProcessListener
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.api.service.IBookshelfService
import com.xx.reader.bookshelf.bean.BookReadProcessBean
import com.xx.reader.bookshelf.config.XXBookShelfConfig
import com.xx.reader.cservice.cloud.XXUploadBookProgressTask
import com.xx.reader.net.NetReq
import com.xx.reader.bookshelf.model.RecordBean
import com.xx.reader.bookshelf.db.XXProfileHistoryHandle
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderDBTask
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.reader.zebra.utils.GSONUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 书架相关服务
 */
object BookshelfServiceImpl : IBookshelfService {

    private const val TAG = "BookshelfServiceImpl"

    /**
     * 将当前书籍的阅读进度更新至云端
     * @param bookInfo 当前书籍对象
     * @param ccid 章节ccid
     * @param offset 当前阅读位置在章节内的偏移量
     */
    private fun uploadProgressToCloud(bookInfo: BookInfo, ccid: Long?, offset: Int?) {
        // Builds a single-entry progress record stamped with the current wall-clock time; ccid and
        // offset may be null and are passed through as given.
        val bookProgress = XXUploadBookProgressTask.BookProgressInfo().apply {
            bookId = bookInfo.id
            this.offset = offset
            this.ccid = ccid
            updatetime = System.currentTimeMillis()
            resType = 1
        }
        val books = listOf(bookProgress)
        val requestInfo = XXUploadBookProgressTask.RequestInfo().apply { this.books = books }
        Logger.e(TAG, "uploadProgressToCloud ccid:${ccid} offset:${offset} bid:${bookInfo.id}.", true)
        // The upload is queued rather than run here, so this method returns before the request
        // finishes and reports no result to its caller.
        val task = XXUploadBookProgressTask(requestInfo, null)
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * 登录成功后向服务器发送请求，把书籍加到书架
     */
    private fun addToBookshelfAfterLogin(listener: IBookShelfListener?, bookId : Long) {
        // Adapts the JS-bridge callback to the service listener; with a null listener the outcome
        // is simply dropped.
        val behiorListener = object : JSAddToBookShelf.AddToBookShelfBehiviorListener {
            override fun onSuccess() {
                listener?.onSuccess()
            }

            override fun onFailed() {
                listener?.onFail()
            }
        }
        // The book id is sent as its decimal string, e.g. 12345L becomes "12345", along with a
        // fixed "0" second argument.
        JSAddToBookShelf(Init.applicationContext).addByIdWithCallBack(bookId.toString(), "0", behiorListener)
    }

    /**
     * 删除阅读进度
     * @param bookId 书的id
     * @param ccid 章节ccid
     */
    override fun deleteReadProgress(bookId: String?, ccid: Long) {
        // Deletion runs as a queued IO task, so it completes after this call returns and callers
        // get no completion signal.
        ReaderTaskHandler.getInstance().addTask(ReaderIOTask {
            BookmarkHandle.getInstance().deleteReadProgress(bookId, ccid)
        })
    }

    /**
     * 获取本地阅读进度
     * @param bookId 书的id
     */
    override fun obtainLocalReadProgress(bookId: Long?): ReadProgressInfo? {
        // A null id returns null without touching the database.
        bookId ?: return null
        val onlineTag: OnlineTag? = OnlineTagHandle.getInstance().getTag(bookId.toString())
        if (onlineTag == null) {
            Logger.i(TAG, "obtainLocalReadProgress failed,onlineTag is null ", true)
            return null
        }

        val ccid: Long = onlineTag.curCCID
        val chapterId: Int = onlineTag.curChapterId
        val lastReadPoint: Long = onlineTag.lastReadPoint
        val anchor: String? = onlineTag.description
        // A tag with a ccid of 0 or less, or a negative chapter id, counts as no progress. For
        // example, ccid 0 with chapterId 3 returns null, while ccid 88 with chapterId 0 yields a
        // result, so chapter sequence 0 is a valid position.
        if (ccid <= 0 || chapterId < 0) {
            return null
        }
        // The anchor is read back from the tag's description field, which saveLocalProgress fills
        // with the anchor string.
        val progressInfo = ReadProgressInfo().apply {
            this.chapterSeq = chapterId
            this.ccid = ccid
            this.offset = lastReadPoint
            this.anchor = anchor
        }
        Logger.i(TAG, "obtainLocalReadProgress invoked. progressInfo = $progressInfo", true)
        return progressInfo
    }

    override fun saveBookId(bookId: Long) {
        XXBookShelfConfig.saveBookId(bookId)
    }

    override fun addToBookshelf(bookId: Long, listener: IBookShelfListener?) {
        // Logged-in users go straight to the server request; otherwise the add is chained after a
        // login flow.
        if (LoginManager.isLoggedIn()) {
            addToBookshelfAfterLogin(listener, bookId)
        } else {
            val activity = ReaderApplication.getInstance().topAct
            // If the top activity is not a ReaderBaseActivity, no login starts and the listener
            // gets onFail.
            if (activity is ReaderBaseActivity) {
                // Any login result other than 1 drops the add request, and the listener gets
                // onFail.
                activity.setLoginNextTask { rc ->
                    // 当rc==1时才是登录成功
                    if (rc == 1) {
                        addToBookshelfAfterLogin(listener, bookId)
                    } else {
                        listener?.onFail()
                    }
                }
                // Login starts only after the follow-up task is registered, so the result callback
                // is in place before login can finish.
                activity.startLogin()
            } else {
                listener?.onFail()
            }
        }
    }

    /**
     * 判断本地是否有该书的阅读进度
     * @param bookId 书的id
     */
    override fun hasLocalReadProgress(bookId: String?): Boolean {
        // Only checks that a bookmark row exists, not that it holds a valid position as
        // obtainLocalReadProgress does.
        return BookmarkHandle.getInstance().getBookmark(bookId) != null
    }

    override fun clearBookId() {
        XXBookShelfConfig.clearBookId()
    }

    /**
     * 获取云端阅读进度
     */
    override fun obtainCloudReadProgress(bid: String?, listener: IBookGetReadProcessListener?) {
        // The work runs in a coroutine off the caller's flow, and every branch below switches to
        // Dispatchers.Main before calling the listener, so listener callbacks run on the main
        // thread.
        GlobalScope.launch {
            // A null or empty id fails at once without a network request.
            if(bid.isNullOrEmpty()){
                withContext(Dispatchers.Main){
                    listener?.onFail(bid)
                }
                return@launch
            }
            // Builds the request URL by appending bookId as the only query parameter.
            val url = ServerUrl.BookShelf.readingProcessInfoUrl + "?bookId=$bid"
            val req = NetReq(String::class.java)
            req.setUrl(url)
            val resp = req.loadSuspend()
            // A nonzero response code, an empty body, an unparsable body or a missing data object
            // all end in onFail with the original id.
            if (resp.code == 0) {
                if (resp.data.isNullOrEmpty()){
                    withContext(Dispatchers.Main){
                        listener?.onFail(bid)
                    }
                    return@launch
                }
                // resp.data was checked non-empty just above, which is what the non-null assertion
                // relies on.
                val bookReadProcess: BookReadProcessBean? = GSONUtil.fromJson(resp.data!!, BookReadProcessBean::class.java)
                if (bookReadProcess == null) {
                    withContext(Dispatchers.Main){
                        listener?.onFail(bid)
                    }
                } else {
                    if (bookReadProcess.data != null) {
                        // Inside run, bookid, ccid, restype, chapterName and offset are the data
                        // object's fields, not this method's parameters.
                        bookReadProcess.data?.run {
                            withContext(Dispatchers.Main){
                                listener?.onProgress(bookid, ccid , restype, chapterName, offset)
                            }
                        }

                    }else{
                        withContext(Dispatchers.Main){
                            listener?.onFail(bid)
                        }
                    }
                }
            } else {
                withContext(Dispatchers.Main){
                    listener?.onFail(bid)
                }
            }
        }
    }

    /**
     * 保存阅读进度
     * @param bookInfo 当前书籍信息
     * @param chapterInfo 当前章节信息
     * @param offset 阅读进度在章节中的偏移量
     * @param anchor 备注字段
     * @param delayTime 延迟操作时间
     */
    override fun saveReadProgress(bookInfo: BookInfo?, chapterInfo: ChapterInfo?, offset: Int, anchor: String?, delayTime: Int ) {
        // A null book or chapter is logged and ignored; a null book id or chapter ccid is ignored
        // without logging.
        if (bookInfo == null || chapterInfo == null) {
            Logger.e(TAG, "saveReadProgress failed.", true)
            return
        }
        if (bookInfo.id == null || chapterInfo.ccid == null) {
            return
        }

        Logger.e(TAG, "saveReadProgress title:${chapterInfo.title} offset:${offset} ccid:${chapterInfo.ccid} bid:${bookInfo.id}.", true)
        // All three steps run inside one queued database task, so the caller returns at once. The
        // upload is queued first, history is recorded next, and local storage is written last.
        val readTask: ReaderDBTask? = object : ReaderDBTask() {
            override fun run() {
                super.run()
                // 1. 上传进度到云端
                // 向服务器发送更新阅读进度的请求
                uploadProgressToCloud(bookInfo, chapterInfo.ccid, offset)

                // 2. 添加到历史记录中
                recordBookHistory(bookInfo)

                // 3. 存储本地进度
                saveLocalProgress(bookInfo, chapterInfo, offset, anchor)
            }
        }
        ReaderTaskHandler.getInstance().addTask(readTask)
    }

    /**
     * 记录阅读历史
     */
    fun recordBookHistory(bookInfo: BookInfo){
        // A book without an id records no history.
        bookInfo.id?.let { bid ->
            val record = RecordBean().apply {
                cbid = bid.toLong()
                title = bookInfo.title
                author = bookInfo.author
            }
            XXProfileHistoryHandle.getInstance().addRecord(record, true)
        }
    }

    /**
     * 创建OnlineTag对象
     * @param bookInfo 当前书籍信息
     */
    fun createOnlineTag(bookInfo: BookInfo): OnlineTag? {
        // Returns null for a book without an id, which makes saveLocalProgress skip the tag
        // update.
        if (bookInfo.id == null) {
            return null
        }
        //首个参数为bookId
        val onlineTag: OnlineTag = OnlineTag(bookInfo.id?.toString(), null, System.currentTimeMillis())
        onlineTag.bookAuthor = bookInfo.author
        onlineTag.bookName = bookInfo.title
        onlineTag.totalChapterCount = bookInfo.totalChapters ?: 0
        return onlineTag
    }

    /**
     * 当前用户id
     */
    override fun currentUserId(): Long {
        return XXBookShelfConfig.getCurrentUserId()
    }

    /**
     * 存储本地进度
     * @param bookInfo 当前书籍信息
     * @param chapterInfo 当前章节信息
     * @param offset 阅读进度在章节中的偏移量
     */
    fun saveLocalProgress(bookInfo: BookInfo, chapterInfo: ChapterInfo, offset: Int, anchor: String?) {
        // 创建OnlineTag
        val onlineTagHandle = OnlineTagHandle.getInstance()
        // Reuses the stored tag when one exists, so fields this method does not set, such as
        // author and name from the first save, are kept.
        var onlineTag = onlineTagHandle.getTag(bookInfo.id?.toString())
        // 本地无记录时为null
        if (onlineTag == null) {
            onlineTag = createOnlineTag(bookInfo)
        }
        // The ccid assertion depends on saveReadProgress having already rejected a null ccid; a
        // null seq is stored as chapter 0.
        onlineTag?.let { tag ->
            tag.curCCID = chapterInfo.ccid!!
            tag.lastReadPoint = offset.toLong()
            tag.curChapterId = chapterInfo.seq ?: 0
            // The anchor is stored in description, which obtainLocalReadProgress later returns as
            // the anchor.
            tag.description = anchor
            tag.chapterName = chapterInfo.title
            // 本地存储OnlineTag
            OnlineTagHandle.getInstance().addTag(tag)
            Logger.i(TAG, "saveLocalProgress OnlineTagHandle addTag invoked.", true)
            Logger.i(TAG, "saveLocalProgress title:${chapterInfo.title} offset:${offset} bid:${bookInfo.id} ccid:${chapterInfo.ccid}", true)
        }

        // 本地存储bookmark
        val bookmarkHandle = BookmarkHandle.getInstance()
        // Only an existing bookmark is updated; when queryMark finds none, no bookmark is created
        // here.
        val bookMark: Mark? = bookmarkHandle.queryMark(bookInfo.id?.toString(), true, false)
        bookMark?.let { mark ->
            mark.ccid = chapterInfo.ccid!!
            mark.lastReadChapterName = chapterInfo.title
            // The offset is stored as its decimal string, e.g. 2048 becomes "2048".
            mark.setStarPointStr(offset.toString())
            // The two timestamps come from separate clock reads, so they can differ by a few
            // milliseconds.
            mark.lastReadTime = System.currentTimeMillis()
            mark.latestOperateTime = System.currentTimeMillis()
            BookmarkHandle.getInstance().updateMark(mark)
        }
    }
}
