/*
 * Adds books to the bookshelf, moves books between groups, records read progress and limited-free
 * end times, and checks whether a book is on the shelf. Adding a book runs as a chain.
 * addToBookshelf checks the foreground activity and the login state. addToBookshelfAfterLogin then
 * queries the book's info over the network. addBookFromJson runs on the UI thread and writes an
 * OnlineTag and a LocalMark, and, when logged in, a cloud add task and a CloudTag. The other
 * methods queue work on ReaderTaskHandler: ReaderIOTask jobs for local database writes, or
 * protocol tasks whose listeners mostly just log the outcome. Persistent state lives in the
 * BookmarkHandle, OnlineTagHandle and CloudTagListDBHandle singletons, not in this class.
 */
package com.xx.reader.bookshelf.impl

import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import com.alibaba.android.arouter.facade.annotation.Route
import com.qq.reader.activity.ReaderBaseActivity
import com.qq.reader.common.utils.UniteCover
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.listener.IBookShelfListener
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.cloud.CloudTag
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.db.BookshelfListManager
import com.xx.reader.bookshelf.db.CloudTagListDBHandle
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.model.BatAddBookInfo
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.LocalMark
import com.xx.reader.bookshelf.model.OnlineTag
import com.xx.reader.bookshelf.task.BSCloudSynAddBookShelfTask
import com.xx.reader.bookshelf.task.BSCloudSynCommitNewGroupTask
import com.xx.reader.bookshelf.task.BSCloudSynTransferGroupTask
import com.xx.reader.bookshelf.task.QueryBookInfoShelfTask
import com.xx.reader.bookshelf.task.UpdateSortTimeTask
import com.xx.reader.common.app.XXActivityMonitor
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.ext.getCode
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONException
import org.json.JSONObject

/**
 * ARouter registers this implementation under this path, so callers can get the IBookshelfApi
 * service by path without referring to this class.
 */
@Route(path = "/bookshelf/api")
class BookshelfImpl : IBookshelfApi {

    /**
     * Used as the log tag by every Logger call in this class.
     */
    private val tag = BookshelfImpl::class.java.simpleName

    override fun init(context: Context?) {

    }

    override fun addToBookshelf(bookId: Long, listener: IBookShelfListener?, source: String?) {
        // Nothing is added unless the foreground activity is a ReaderBaseActivity. Otherwise the
        // listener gets onFail.
        val activity = XXActivityMonitor.instance.currentActivity
        if (activity is ReaderBaseActivity) {
            // A logged-in user goes straight to the book-info query. Otherwise the query is
            // attached as the login follow-up task and only runs if the login flow reports code 1.
            if (LoginManager.isLogin()) {
                addToBookshelfAfterLogin(activity, bookId, source, listener)
            } else {
                // continue only when the login result code is 1
                activity.setLoginNextTask { code ->
                    if (code == 1) {
                        addToBookshelfAfterLogin(activity, bookId, source, listener)
                    } else {
                        listener?.onFail()
                    }
                }
                // The follow-up callback is set before the login flow starts, so the result that
                // flow reports finds it in place.
                activity.startLogin()
            }
        } else {
            listener?.onFail()
        }
    }

    override fun refreshBookshelf() {
    }

    override fun deleteBook(bookId: Long) {
    }

    override fun getLastSyncTime(): Long {
        return 0
    }

    override fun moveBooksToCategory(
        category: BookShelfBookCategory?,
        list: List<BookShelfBookCategory>?
    ) {
        // Null arguments return silently. No task is queued and nothing reports the failure back
        // to the caller.
        if (category == null) {
            return
        }
        if (list == null) {
            return
        }
        // Sends the category and the book list to the server. Only a success response that carries
        // a data object changes local state: its id and name are saved as a new local category
        // through BookmarkHandle.
        val task = BSCloudSynCommitNewGroupTask(category, list, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception) {
                Logger.i(tag, "将书籍加入分组失败：${e.message}", true)
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                str: String,
                extra: Long
            ) {
                try {
                    val jsonObj = JSONObject(str)
                    Logger.i(tag, "BSCloudSynCommitNewGroupTask response = $str", true)
                    // The default of -1 makes a response with no code field count as a failure, so
                    // nothing is saved.
                    val code = jsonObj.optInt("code", -1)
                    if (code == 0) {
                        Logger.i(tag, "将书籍加入分组成功：$str", true)
                        val dataObj = jsonObj.optJSONObject("data")
                        // Code 0 without a data object still logs success but saves no category.
                        if (dataObj != null) {
                            val groupId = dataObj.optLong("id")
                            val groupName = dataObj.optString("name")
                            BookmarkHandle.getInstance().saveNewCategory(groupId, groupName)
                        }
                    } else {
                        Logger.i(tag, "将书籍加入分组失败，code = $code，响应体：$str", true)
                    }
                } catch (e: Exception) {
                    Logger.i(
                        tag,
                        "将书籍加入分组失败，响应体：$str ，exception = ${e.message}",
                        true
                    )
                }
            }

        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * The type is passed through unchanged to BSCloudSynTransferGroupTask. The response is only
     * logged, and no local record is changed here.
     */
    override fun updateCategories(type: Int, list: List<BookShelfBookCategory>?) {
        if (list == null) {
            return
        }
        // Unlike moveBooksToCategory, a success here writes nothing to the local database.
        val task = BSCloudSynTransferGroupTask(type, list, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception) {
                Logger.i(tag, "将书籍移回书架失败：${e.message}", true)
            }

            override fun onConnectionRecieveData(
                task: ReaderProtocolTask?,
                str: String,
                extra: Long
            ) {
                try {
                    val jsonObj = JSONObject(str)
                    val code = jsonObj.optInt("code", -1)
                    if (code == 0) {
                        Logger.i(tag, "将书籍移回书架成功：$str", true)
                    } else {
                        Logger.i(tag, "将书籍移回书架失败，code = $code，响应体：$str", true)
                    }
                } catch (e: Exception) {
                    Logger.i(
                        tag,
                        "将书籍移回书架失败，响应体：$str ，exception = ${e.message}",
                        true
                    )
                }
            }

        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Shelf membership is decided only by the local BookmarkHandle record, so the answer needs no
     * network. A book that is not stored locally reads as not on the shelf.
     */
    override fun isBookOnShelf(bookId: String?): Boolean {
        val mark = BookmarkHandle.getInstance().getMarkById(bookId)
        Logger.i(tag, "[isInBookshelf] mark = $mark", true)
        return mark != null
    }

    override fun updateReadProgress(map: Map<Long, Long>?) {
        // A null or empty map queues neither the local update nor the server sync.
        if (map == null || map.isEmpty()) {
            return
        }
        // The local database update runs as an IO task, kept apart from the server sync queued
        // below on the same handler.
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask(){
            override fun run() {
                super.run()
                // The formatter is only used to make the log lines readable. The stored times stay
                // raw millisecond values.
                val simpleDateFormat = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm:ss",
                    Locale.getDefault()
                )
                // Each key is a book id and each value is its new sort time. For example, the
                // entry 123L to 5000L sets the last read, operate and latest operate times of mark
                // "123" to 5000 and clears its new-content flag.
                for (entry in map.entries) {
                    val book = BookmarkHandle.getInstance().getMarkById(entry.key.toString())
                    val sortTime = entry.value
                    // Entries with no local mark, or with a time of zero or less, are skipped
                    // locally. The whole map, skipped entries included, is still sent to the
                    // server.
                    if (null != book && sortTime > 0) {
                        Logger.i(tag, "更新最后阅读时间为：start." + simpleDateFormat.format(sortTime))
                        book.setLastReadTime(sortTime)
                        book.setOperateTime(sortTime)
                        book.setLatestOperateTime(sortTime)
                        book.setHasNewContent(false)
                        BookmarkHandle.getInstance().updateMark(book)
                        Logger.i(
                            tag,
                            "更新最后阅读时间为：end." + simpleDateFormat.format(sortTime),
                            true
                        )
                    }
                }
            }
        })
        // 线上同步
        val task = UpdateSortTimeTask(map,object: ReaderJSONNetTaskListener{
            override fun onConnectionError(task: ReaderProtocolTask, error: Exception) {
                Logger.i(tag, "更新书籍排序时间失败，" + error.message, true)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask, str: String, extra: Long) {
                // An empty response is logged here, and the code is still read from it with
                // getCode below.
                if (TextUtils.isEmpty(str)) {
                    Logger.i(tag, "更新书籍排序时间失败，接口返回为空", true)
                }
                val code = getCode(str)
                if (code == 0) {
                    Logger.i(tag, "更新书籍排序时间成功")
                } else {
                    Logger.i(tag, "更新书籍排序时间失败，code==$code", true)
                }
            }
        })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    override fun isEditing(): Boolean {
        // Reports the BookshelfListManager canCreateGroup state as the editing state.
        return BookshelfListManager.getInstance().canCreateGroup()
    }

    override fun setBookTag(bookId: String?, timestamp: Long) {
        // isNullOrEmpty carries a Kotlin contract, so bookId is smart-cast to a non-null String
        // inside the task below.
        if (bookId.isNullOrEmpty()) {
            return
        }
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask(){
            override fun run() {
                super.run()
                // The timestamp is written as the book's limited-free end time on an IO thread, so
                // the caller's thread does no database work.
                BookmarkHandle.getInstance().updateLimitFreeEndTime(bookId, timestamp)
            }
        })
    }

    /**
     * Every listener call and the record building are posted with runOnUiThread, because
     * addBookFromJson shows toasts and reports to the listener.
     */
    private fun addToBookshelfAfterLogin(
        activity: ReaderBaseActivity,
        bookId: Long,
        source: String?,
        listener: IBookShelfListener?
    ) {
        val task = QueryBookInfoShelfTask(
            activity,
            bookId.toString(),
            object : ReaderJSONNetTaskListener {
                override fun onConnectionError(task: ReaderProtocolTask?, e1: Exception?) {
                    // A connection error reports onFail on the UI thread. It does not retry.
                    if (listener != null) {
                        activity.runOnUiThread {
                            listener.onFail()
                        }
                    }
                    Logger.i(tag, "获取书籍信息失败：${e1?.message}")
                }

                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask?,
                    str: String,
                    extra: Long
                ) {
                    try {
                        val jsonObj = JSONObject(str)
                        // optInt without a default returns 0 when the field is missing, so a
                        // response without a code field goes down the success path.
                        val code = jsonObj.optInt("code")
                        if (code == 0) {
                            activity.runOnUiThread {
                                addBookFromJson(
                                    activity,
                                    jsonObj.optString("data") ?: "",
                                    source,
                                    listener
                                )
                            }
                        } else {
                            activity.runOnUiThread {
                                listener?.onFail()
                            }
                            Logger.i(tag, "获取书籍信息失败：code != 0", true)
                        }
                    } catch (e1: Exception) {
                        activity.runOnUiThread {
                            listener?.onFail()
                        }
                        Logger.i(tag, "获取书籍信息失败：响应体为null", true)
                    }
                }
            }
        )
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Builds the local records for a book that is not yet on the shelf. A book already stored only
     * gets the already-in-bookshelf toast, and the listener is not called.
     */
    private fun addBookFromJson(
        activity: ReaderBaseActivity,
        str: String,
        source: String?,
        listener: IBookShelfListener?
    ) {
        try {
            val jsonObj = JSONObject(str)
            val bookId = jsonObj.optLong("id")
            // The existing online tag is read before the shelf check, so its reading position can
            // be carried into the new tag.
            val onlineTag = OnlineTagHandle.getInstance().getTag(bookId.toString())
            val bookName = jsonObj.optString("title")
            val author = jsonObj.optString("author")
            val bookCoverUrl = UniteCover.getMatchIconUrlByBid(bookId)
            val bookType = jsonObj.optInt("drm")
            val bookFormat = jsonObj.optString("fileformat")
            val completedStatus = jsonObj.optInt("isfinished")
            val downloadType = jsonObj.optInt("downloadType")
            val isVip = jsonObj.optBoolean("payinfo")
            // For example, downloadType 0 gives 1, downloadType 1 with payinfo true gives 1, and
            // downloadType 1 with payinfo false, or any other downloadType, gives 0.
            val payMode = if (downloadType == 0 || (downloadType == 1 && isVip)) {
                1
            } else {
                0
            }
            val pageCount = jsonObj.optInt("totalChapters")
            val chapterId = jsonObj.optLong("chapterid")
            val chapterTitle = jsonObj.optString("chaptertitle")
            val monthEndTime = jsonObj.optString("monthlyEndTime")
            val discountEndTime = jsonObj.optString("discountEndtime")
            val discount = jsonObj.optInt("bookdiscount")
            val lastUpdateTime = jsonObj.optLong("lastuploadtime")
            val lastUpdateChapter = jsonObj.optString("lastcname")
            val isPreCollection = jsonObj.optInt("isPrecollection")
            val localBook = BookmarkHandle.getInstance().getMarkById(bookId.toString())

            if (localBook == null) {
                // 更新OnlineTag
                val onlineTagNew = OnlineTag(bookId.toString(), "", 0L)
                // A new tag starts at chapter 1 with read point 0 and the server's chapter count.
                // An existing tag keeps its current chapter, chapter count, real-url flag and read
                // point, and takes the other fields from the server response.
                if (onlineTag == null) { // 本地没有，直接新建
                    onlineTagNew.setBookName(bookName)
                        .setBookAuthor(author)
                        .setCurChapterId(1)
                        .setChapterName(chapterTitle)
                        .setSourceType(0)
                        .setTotalChapterCount(pageCount)
                        .setIsRealUrl(0)
                        .setIconUrl(bookCoverUrl)
                        .setBookFormat(bookFormat)
                        .setDrmflag(bookType)
                        .setCompleteState(completedStatus)
                    onlineTagNew.setLastReadPoint(0)
                    onlineTagNew.currentTime = System.currentTimeMillis()
                } else { // 本地有，更新其他数据
                    onlineTagNew.setBookName(bookName)
                        .setBookAuthor(author)
                        .setCurChapterId(onlineTag.curChapterId)
                        .setChapterName(chapterTitle)
                        .setSourceType(0)
                        .setTotalChapterCount(onlineTag.totalChapterCount)
                        .setIsRealUrl(onlineTag.isRealUrl())
                        .setIconUrl(bookCoverUrl)
                        .setBookFormat(bookFormat)
                        .setDrmflag(bookType)
                        .setCompleteState(completedStatus)
                    onlineTagNew.setLastReadPoint(onlineTag.lastReadPoint)
                    onlineTagNew.currentTime = System.currentTimeMillis()
                }
                // The online tag is saved before the LocalMark, so both exist by the time the
                // listener hears of success.
                OnlineTagHandle.getInstance().saveTag(onlineTagNew)

                /*保存本地数据库*/
                val bookDownloadInfo = jsonObj.optString("downloadinfo")
                val localBookNew = LocalMark(bookName, "", 0L, 4, false)
                localBookNew.setPercentStr("0.0%")
                localBookNew.setAuthor(author)
                localBookNew.setDescriptionStr("")
                localBookNew.setStarPointStr("headpage")
                localBookNew.setHasNewContent(false)
                localBookNew.setId(bookId.toString())
                localBookNew.setFinished(completedStatus)
                // The update time and chapter are stored only when completedStatus is 0. Any other
                // value leaves them at the LocalMark defaults.
                if (completedStatus == 0) {
                    localBookNew.setLastUpdateTime(lastUpdateTime)
                    localBookNew.setLastUpdateChapter(lastUpdateChapter)
                }
                localBookNew.setDownloadInfo(bookDownloadInfo)
                localBookNew.setBookId(bookId)
                localBookNew.setCoverUrl(bookCoverUrl)
                localBookNew.setVipEndTime(monthEndTime)
                localBookNew.setLimitFreeEndTime(discountEndTime)
                localBookNew.setDiscount(discount)
                localBookNew.setmIsPrecollection(isPreCollection)

                // One timestamp fills the add, operate, last read and latest operate times, and
                // later the CloudTag server, sync and cloud-id values, so they all match.
                val time = System.currentTimeMillis()
                localBookNew.setAddBookShelfTime(time)
                localBookNew.setOperateTime(time)
                localBookNew.setLastReadTime(time)
                localBookNew.setLatestOperateTime(time)
                BookmarkHandle.getInstance().updateMark(localBookNew)

                // The confirmation toast is shown only when the request came from the book detail
                // page.
                if (IBookshelfApi.PARAM_FROM_BOOK_DETAIL == source) {
                    ReaderToast.makeTextWithMessage(activity, "已加入书架", Toast.LENGTH_SHORT).show()
                }
                // Success is reported once the local save is done and before the cloud sync is
                // queued, so a failed server add never reaches the listener.
                if (listener != null) {
                    listener.onSuccess()
                }

                // Login is checked again here. When logged out, the book stays local only: no
                // cloud add task and no CloudTag are created.
                if (LoginManager.isLogin()) {
                    val list = ArrayList<BatAddBookInfo>()
                    val item = BatAddBookInfo()
                    item.bookId = bookId
                    item.type = 1
                    list.add(item)
                    ReaderTaskHandler.getInstance()
                        .addTask(BSCloudSynAddBookShelfTask(list, object : ReaderJSONNetTaskListener{
                            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                                Logger.i(tag, "加入书架失败，${e?.message}", true)
                            }

                            override fun onConnectionRecieveData(
                                task: ReaderProtocolTask?,
                                str: String,
                                extra: Long
                            ) {
                                // Parse errors in the cloud add response are swallowed without
                                // logging.
                                try {
                                    val jsonObj = JSONObject(str)
                                    val code = jsonObj.optInt("code")
                                    if (code == 0) {
                                        Logger.i(tag, "加入书架成功", true)
                                    } else {
                                        Logger.i(tag, "加入书架失败，code = $code", true)
                                    }
                                } catch (e: Exception) {
                                }
                            }
                        }))

                    // Book data goes into CloudTag setters whose names differ from the data: the
                    // cover URL into setHash, the chapter count into setPermission, the first
                    // chapter id into setSortKey, completedStatus into setSyncStatus and payMode
                    // into setPageCount.
                    val cloudTag = CloudTag(bookId, 0, 1)
                    cloudTag.buildFilePath(bookName, bookFormat)
                    cloudTag.setFileName(bookName)
                    cloudTag.setDescription(bookFormat)
                    cloudTag.setDisplayName(author)
                    cloudTag.setHash(bookCoverUrl)//bookCoverUrl
                    cloudTag.setSortKey(chapterId)
                    cloudTag.setSortOrder(0)
                    cloudTag.setPermission(pageCount)
                    cloudTag.setSummary(chapterTitle)
                    cloudTag.setSyncStatus(completedStatus)
                    cloudTag.setPageCount(payMode)
                    cloudTag.setBookType(bookType)
                    cloudTag.setReadState(0)
                    cloudTag.setServerTime(time)
                    cloudTag.setLastSyncTime(time)
                    cloudTag.setCloudId(time)
                    CloudTagListDBHandle.getInstance().saveTag(cloudTag)
                }
            } else {
                // Shown when the book already has a local mark. No record is changed and the
                // listener gets neither callback.
                ReaderToast.makeTextWithMessage(
                    activity,
                    YWResUtil.getString2(activity, R.string.bs_already_in_bookshelf),
                    Toast.LENGTH_SHORT
                ).show()
            }
        } catch (e: JSONException) {
            // Only JSONException is caught. For example, an empty data string makes JSONObject
            // throw, the stack trace is printed, and the listener gets onFail.
            e.printStackTrace()
            listener?.onFail()
        }
    }


}
