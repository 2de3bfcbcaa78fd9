/*
 * Drives the bookshelf screen. Each public request method queues a task on ReaderTaskHandler, and
 * that task's listener turns the response into a value posted to a MutableLiveData that the UI
 * observes; postValue can be called from any thread. Local state is kept in shared singletons:
 * BookmarkHandle, OnlineTagHandle, BookShelfNodeHandler, BookshelfListManager and
 * Config.UserConfig. requestLastChapter merges server chapter data into OnlineTag rows and auto
 * bookmarks. setBookTopStatus writes the local sort index first and then syncs to the cloud, while
 * deleteBookshelfList waits for the server's success code before removing anything locally. doSign
 * can call itself once more after a risk check, and signRetryCount tracks that.
 */
package com.xx.reader.bookshelf.viewmodel

import android.content.Intent
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.riskcheck.RiskCheckCallback
import com.qq.reader.common.riskcheck.RiskCheckUtil
import com.qq.reader.component.logger.Logger
import com.qq.reader.view.ReaderToast
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.SignInInfo
import com.xx.reader.appconfig.Config
import com.xx.reader.bookshelf.api.IBookshelfApi
import com.xx.reader.bookshelf.db.BookShelfNodeHandler
import com.xx.reader.bookshelf.db.BookmarkHandle
import com.xx.reader.bookshelf.db.BookshelfListManager
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.bookshelf.model.BookShelfBookCategory
import com.xx.reader.bookshelf.model.BookShelfNode
import com.xx.reader.bookshelf.model.InternalBook
import com.xx.reader.bookshelf.model.InternalBookResp
import com.xx.reader.bookshelf.model.Mark
import com.xx.reader.bookshelf.model.OnlineTag
import com.xx.reader.bookshelf.model.UpForDB
import com.xx.reader.bookshelf.model.XXBesterListData
import com.xx.reader.bookshelf.model.XXBookShelfAdInfo
import com.xx.reader.bookshelf.model.XXBookShelfResponse
import com.xx.reader.bookshelf.model.XXSignInDoSignBean
import com.xx.reader.bookshelf.model.XXSignInDoSignData
import com.xx.reader.bookshelf.task.BSCloudSynCategoryNameTask
import com.xx.reader.bookshelf.task.BSCloudSynFixTopBookShelfTask
import com.xx.reader.bookshelf.task.BesterBookListTask
import com.xx.reader.bookshelf.task.BookShelfListTask
import com.xx.reader.bookshelf.task.DeleteBookshelfTask
import com.xx.reader.bookshelf.task.DoSignTask
import com.xx.reader.bookshelf.task.GetAdvTask
import com.xx.reader.bookshelf.task.GetLimitTimeTask
import com.xx.reader.bookshelf.task.InternalBookListTask
import com.xx.reader.bookshelf.task.QueryNewTask
import com.xx.reader.bookshelf.task.SignInfoTask
import com.xx.reader.reader.api.IReaderApi
import com.xx.reader.reader.api.StartParams
import com.ixlefen.baseutil.YWFileUtil
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.baseutil.toJson2
import com.ixlefen.baseutil.toObject
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.router.YWRouter
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import com.ixlefen.component.task.ordinal.ReaderLongTask
import java.io.File
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no Context of its own. Methods that show toasts or start screens take a Context or
 * Activity as an argument.
 */
class BookshelfViewModel: ViewModel() {
    companion object {
        private const val TAG = "BookShelfViewModel"
    }

    /**
     * Counts the doSign re-sends made after a risk check. doSign resets it to 0 instead of
     * starting another check once it is 1 or more, which limits the chain to one retry.
     */
    private var signRetryCount = 0

    /**
     * Posted true when requestBookshelfList's response was parsed into BookshelfListManager.
     * Posted false on a connection error or a failed parse.
     */
    private val bookshelfListResult = MutableLiveData<Boolean>()

    /**
     * Works only as a "finished" signal. Every path of requestLastChapter shown here posts true,
     * including empty input and network or parse failures.
     */
    private val lastChapterResult = MutableLiveData<Boolean>()

    /**
     * Null after a connection error or a non-zero response code, otherwise the parsed SignInInfo.
     */
    private val signInInfo = MutableLiveData<SignInInfo>()
    private val signResult = MutableLiveData<XXSignInDoSignData>()
    private val adInfo = MutableLiveData<XXBookShelfAdInfo>()
    /**
     * Remaining time from requestLimitTime. Null when the response has no value or the value is 0.
     */
    private val countDown = MutableLiveData<Long>()

    /**
     * These getters return the mutable instances themselves, so callers can post into them as well
     * as observe them.
     */
    fun getAdInfo() = adInfo

    fun getBookshelfListResult() = bookshelfListResult

    fun getSignRetryCount() = signRetryCount

    fun getSignResult(): MutableLiveData<XXSignInDoSignData> = signResult

    fun getLastChapterResult(): MutableLiveData<Boolean> = lastChapterResult

    /**
     * Filled by requestInternalBooks. Null stands for both an error and an empty list, so
     * observers never receive an empty list.
     */
    private var internalBooks: MutableLiveData<List<InternalBook>> = MutableLiveData()

    /**
     * deleteBookshelfList posts the marks it has just removed here.
     */
    private var bookNodes: MutableLiveData<List<BookShelfNode>> = MutableLiveData()

    fun getInternalBooks(): MutableLiveData<List<InternalBook>> = internalBooks

    /**
     * 改名
     *
     * @return true发起网络请求（不意味着请求成功）, false本地拦截了请求，不会发起网络
     */
    fun renameCategory(category: BookShelfBookCategory?, newCategoryName: String?): Boolean {
        // TextUtils.isEmpty treats a null name and an empty name the same way. In both cases
        // nothing is queued, and the false return tells the caller that no request was sent.
        if (category == null || TextUtils.isEmpty(newCategoryName)) {
            Logger.e(TAG, "[renameCategory] failed.", true)
            return false
        }
        // The listener only logs, so the outcome reaches no LiveData. Callers learn nothing beyond
        // the boolean returned above.
        val task = BSCloudSynCategoryNameTask(category, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception) {
                Logger.i(TAG, "重命名分组失败" + e.message, true)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, s: String?, isCache: Long) {
                // The result is parsed only for its code, and code 0 counts as success. The safe
                // call covers Gson returning null for a null body.
                val netResult = Gson().fromJson<NetResult<*>>(s, object : TypeToken<NetResult<*>>(){}.type)
                if (netResult?.code == 0) {
                    Logger.i(TAG, "重命名分组成功:$s", true)
                } else {
                    Logger.i(TAG, "重命名分组失败，$s", true)
                }
            }
        })
        ReaderTaskHandler.getInstance().addTask(task)
        return true
    }

    fun getBookNodes(): MutableLiveData<List<BookShelfNode>> {
        return bookNodes
    }

    /**
     * Builds a JSON array with one {"cbid": id} object per non-null mark, skipping null entries.
     * For example, marks 12 and 34 give two objects. It returns null instead of an empty array
     * when nothing was added, and requestLastChapter treats that null as nothing to query.
     */
    private fun buildMarkIdsJson(bookshelfNodes: Array<Mark?>): String? {
        val size = bookshelfNodes.size
        val jArray = JSONArray()
        for (i in 0 until size) {
            val markItem = bookshelfNodes[i] ?: continue
            val bookId = markItem.id
            val jobj = JSONObject()
            try {
                jobj.put("cbid", bookId)
                jArray.put(jobj)
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return if (jArray.length() > 0) {
            jArray.toString()
        } else null
    }

    /**
     * Runs in two stages. A queued ReaderLongTask reads the followed auto marks, then a
     * QueryNewTask is queued with their ids. Every exit posts true to lastChapterResult so the
     * caller can stop waiting.
     */
    fun requestLastChapter() {
        Logger.i(TAG, "requestLastChaptert invoked.", true)
        ReaderTaskHandler.getInstance().addTask(object : ReaderLongTask() {
            override fun run() {
                super.run()

                val nodes = BookmarkHandle.getInstance().getFollowAutoMarks()
                Logger.i(TAG, "followAutoMarkDB size = ${nodes.size}.", true)
                // With no followed marks the method ends without a network call, but still signals
                // completion.
                if (nodes.size > 0) {
                    val ids = buildMarkIdsJson(nodes.toTypedArray())
                    if (ids != null) {
                        val task = QueryNewTask(object : ReaderJSONNetTaskListener {
                            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                                Logger.e(TAG, e, true)
                                lastChapterResult.postValue(true)
                            }

                            override fun onConnectionRecieveData(task: ReaderProtocolTask?, resp: String, isCache: Long) {
                                // Parse and database errors are caught here, so the post on the
                                // line after the catch always runs.
                                try {
                                    // The TypeToken keeps the generic argument, so Gson builds
                                    // BookLastUpdateData for data instead of a generic map.
                                    val type: Type = object : TypeToken<NetResult<BookLastUpdateData?>?>() {}.type
                                    val bookLastUpdateDataNetResult: NetResult<BookLastUpdateData?> = Gson().fromJson(resp, type)
                                    Logger.i(TAG, "requestLastChapter code = " + bookLastUpdateDataNetResult.code + ", data = " + bookLastUpdateDataNetResult.data, true)
                                    updateLastChapters(bookLastUpdateDataNetResult.data)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    Logger.e(TAG, e, true)
                                }
                                lastChapterResult.postValue(true)
                            }
                        }, ids)
                        ReaderTaskHandler.getInstance().addTask(task)
                    } else {
                        lastChapterResult.postValue(true)
                    }
                } else {
                    lastChapterResult.postValue(true)
                }
            }
        })
    }

    /**
     * For each lastChapters item, it refreshes the existing OnlineTag or creates a new one, and
     * queues an UpForDB row. Both lists are written in one batch each after the loop. Unpublished
     * books are handled afterwards even when lastChapters is empty.
     */
    private fun updateLastChapters(data: BookLastUpdateData?) {
        if (data != null) {
            val lastChapters = data.lastChapters
            if ((!lastChapters.isNullOrEmpty())) {
                val updateList = mutableListOf<UpForDB?>()
                val updateOnlineTagArrayList = mutableListOf<OnlineTag>()

                data.lastChapters?.also {
                    it.forEach { list->
                        val onlineTag = OnlineTagHandle.getInstance().getTag(list.bookId.toString())
                        onlineTag?.also {
                            val lastTotalChapterCount = it.totalChapterCount
                            // This is evaluated before totalChapterCount is overwritten. With 120
                            // stored and 125 from the server, it is true and the tag is saved with
                            // 125. With 120 from the server, it is false: the fields change only
                            // on this in-memory tag, because the tag is not added to the list
                            // passed to updateTags, and only the UpForDB row is written.
                            val hasNewContent = list.lastChapterId > it.totalChapterCount
                            it.totalChapterCount = list.lastChapterId.toInt()
                            it.lastTime = list.lastuploadtime
                            it.lastUpdateTime = list.lastuploadtime
                            it.lastUpdateChapter = list.lastcname
                            it.completeState = list.isfinished
                            if (hasNewContent) {
                                Logger.i(TAG, "handleQueryNewResultOK hasNewContent bookid = " + list.bookId + " chapterName = " + list.lastcname, true)
                                updateOnlineTagArrayList.add(it)
                            }
                            updateList.add(
                                UpForDB(
                                    list.bookId.toString(), list.lastuploadtime, list.lastcname, 0, 0, 0, 0, -1
                                )
                            )
                        } ?: let {
                            // A book with no tag yet gets a new one stamped with the current time.
                            // It is always counted as having new content, so it is always passed
                            // to updateTags.
                            val ot = OnlineTag(list.bookId.toString(),"", System.currentTimeMillis())
                            ot.totalChapterCount = list.lastChapterId.toInt()
                            ot.lastTime = list.lastuploadtime
                            ot.lastUpdateTime = list.lastuploadtime
                            ot.lastUpdateChapter = list.lastcname
                            ot.completeState = list.isfinished
                            Logger.i(TAG, "handleQueryNewResultOK hasNewContent bookid = " + list.bookId + " chapterName = " + list.lastcname, true)
                            updateOnlineTagArrayList.add(ot)
                            updateList.add(
                                UpForDB(
                                    list.bookId.toString(), list.lastuploadtime, list.lastcname, 0, 0, 0, 0, -1
                                )
                            )
                        }
                    }
                }

                // Both batch writes run once per response and may receive lists that are still
                // empty.
                BookmarkHandle.getInstance().updateLastChapterInfo(updateList)
                OnlineTagHandle.getInstance().updateTags(updateOnlineTagArrayList)
            }

            deleteUnpublishedBooks(data.unPublishs)
        }
    }

    /**
     * Removes only the auto bookmark of each unpublished book. Its OnlineTag is left in place.
     */
    private fun deleteUnpublishedBooks(unPublishs: List<BookLastUpdateData.BookUpdateItem>?) {
        if (unPublishs.isNullOrEmpty()) {
            return
        }
        Logger.i(TAG, "delUnPublishBooks invoked.", true)
        unPublishs.forEach {
            val bookId = it.bookId.toString()
            if (!TextUtils.isEmpty(bookId)) {
                Logger.i(TAG, "delUnPublishBooks delAutoBookmark. bookId = $bookId", true)
                BookmarkHandle.getInstance().delAutoBookmark(bookId)
            }
        }
    }

    /**
     * Reads the raw JSON by hand and uses the first entry of data and the first ad inside it. Any
     * missing level returns without posting, so adInfo keeps whatever value it had.
     */
    fun requestActivityAd() {
        val task = GetAdvTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                Logger.e(TAG, "requestActivityAdInfo: ${e?.message}")
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, resp: String?, isCache: Long) {
                try {
                    Logger.d(TAG, "requestActivityAdInfo: $resp")
                    resp?.also {
                        val obj = JSONObject(it)
                        val code = obj.optInt("code")
                        // This return leaves onConnectionRecieveData itself, because also is an
                        // inline function.
                        if (code != 0) {
                            return
                        }

                        val array = obj.optJSONArray("data")
                        if (array == null || array.length() <= 0) {
                            return
                        }

                        // If the element is not a JSONObject the cast throws, and the catch at the
                        // end of this callback swallows it.
                        val dataObj = array.get(0) as JSONObject
                        val ads = dataObj.optJSONArray("ads")
                        if (ads == null || ads.length() <= 0) {
                            return
                        }

                        val adObj = ads.get(0) as JSONObject
                        val signInAd = XXBookShelfAdInfo()
                        signInAd.positionId = "204991"
                        signInAd.adverImageUrl = adObj.optString("resourceUrl")
                        signInAd.activityUrl = adObj.optString("destUrl")
                        val endTime = adObj.optLong("endTime")
                        val controlParams = adObj.optJSONObject("controlParams")
                        // A missing controlParams gives 0, which selects the once-per-day rule in
                        // postAdIfDue.
                        val showLimit = controlParams?.optInt("showLimit") ?: 0

                        postAdIfDue(signInAd, endTime, showLimit)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, "204991")
        ReaderTaskHandler.getInstance().addTask(task)
    }

    private fun postAdIfDue(adInfo: XXBookShelfAdInfo, endTime: Long, showLimit: Int) {
        // endTime is treated as seconds and scaled to milliseconds to compare with
        // currentTimeMillis. For example, 100 becomes 100000. An ad whose end has passed is never
        // posted.
        val humanEndTime = endTime * 1000
        val currentTimeMillis = System.currentTimeMillis()
        if (currentTimeMillis >= humanEndTime) {
            return
        }
        // One stored timestamp is shared by all three showLimit modes. A show recorded under one
        // mode therefore affects the others.
        val lastShowDateMillis = Config.UserConfig.getAdPositionShowDate()
        when (showLimit) {
            0 -> { // 每天最多显示一次
                // Last shown on an earlier day: post the ad and store now. Already shown today:
                // nothing happens.
                if (!YWTimeUtil.isSameDayMillis(lastShowDateMillis, currentTimeMillis)) {
                    this.adInfo.postValue(adInfo)
                    Config.UserConfig.setAdPositionShowDate(currentTimeMillis)
                }
            }
            1 -> { // 一次生命周期最多显示一次
                // Posts only while the stored value is still 0. Once any mode has stored a time,
                // this mode never posts again.
                if (lastShowDateMillis == 0L) {
                    this.adInfo.postValue(adInfo)
                    Config.UserConfig.setAdPositionShowDate(currentTimeMillis)
                }
            }
            else -> { // 不限制
                // Posts on every call, and still records the time that the other modes read.
                this.adInfo.postValue(adInfo)
                Config.UserConfig.setAdPositionShowDate(currentTimeMillis)
            }
        }
    }

    /**
     * First brings the stored finish state in line with the mark. It then opens either the
     * local-file page reader or the reader API.
     */
    fun openBook(context: Context?, mark: Mark?) {
        if (mark == null) {
            return
        }
        val startTime = System.currentTimeMillis()
        Logger.i(TAG, "[openBook] start.", true)
        // 打开阅读器时，要更新完成状态。
        val bookId = mark.id
        val onlineTag = OnlineTagHandle.getInstance().getTag(bookId)
        // Only the change from 0 to 1 is written. A finished tag is never set back to unfinished
        // here.
        if (onlineTag != null && onlineTag.completeState == 0 && mark.isFinish == 1) {
            onlineTag.completeState = 1
            OnlineTagHandle.getInstance().updateTag(onlineTag)
        }
        // A book imported from a local file has its path as id: it opens in the page reader, which
        // reads the file named by "filepath".
        if (mark.bookId <= 0 && mark.id != null && !TextUtils.isDigitsOnly(mark.id) && context != null) {
            val intent = Intent()
            intent.setClassName(context, "com.qq.reader.activity.ReaderPageActivity")
            intent.putExtra("filepath", mark.id)
            intent.putExtra("filename", mark.bookName)
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
            return
        }
        val params = StartParams()
        // An id with non-digit characters leaves params.bookId at its default. The reader then has
        // only the author and name to go on.
        if (TextUtils.isDigitsOnly(mark.id)) {
            params.bookId = mark.id.toLong()
        }
        params.bookAuthor = mark.author
        params.bookName = mark.bookName
        params.clearTop = true
        Logger.i(TAG, "[openBook] start openReader.", true)
        // If no IReaderApi provider is registered, the safe call skips opening without any
        // message.
        YWRouter.getProvider(IReaderApi::class.java)?.startReader(context, params)
        // The measured time covers only this method up to the router call returning.
        val endTime = System.currentTimeMillis()
        val costTime = endTime - startTime
        Logger.i(TAG, "[openBook] cost time = $costTime", true)
    }

    /**
     * Each call returns its own LiveData instead of a shared field, so every caller observes only
     * its own request. Null is posted on failure or a non-zero code.
     */
    fun requestBesterBooks(isHumanCount: Boolean): LiveData<XXBesterListData> {
        val ld = MutableLiveData<XXBesterListData>()
        val task = BesterBookListTask(isHumanCount, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                Logger.d(TAG, "onConnectionError parseData ${e.toString()} ")
                ld.postValue(null)
            }


            override fun onConnectionRecieveData(task: ReaderProtocolTask?, resp: String, isCache: Long) {
                val xxBesterListData = parseBesterList(resp)
                if (xxBesterListData != null) {
                    ld.postValue(xxBesterListData)
                } else {
                    ld.postValue(null)
                }
            }
        })

        ReaderTaskHandler.getInstance().addTask(task)

        return ld
    }

    /**
     * Reads code and data from the envelope. The data string is parsed into XXBesterListData only
     * when code is 0; any other code returns null.
     */
    @Throws(JSONException::class)
    private fun parseBesterList(resp: String): XXBesterListData? {
        var xxBesterListData: XXBesterListData? = null

        val obj = JSONObject(resp)
        val code = obj.optInt("code")
        val dataStr = obj.optString("data")

        Logger.d(TAG, "onConnectionRecieveData parseData $code ")

        if (code == 0) {
            xxBesterListData = Gson().fromJson(dataStr, XXBesterListData::class.java)
        }

        return xxBesterListData
    }

    /**
     * A stored cloud version above 0 asks for an incremental update, and 0 asks for the full list.
     * isIncrem is captured before queuing so that the parse uses the same mode as the request.
     */
    fun requestBookshelfList() {
        val localCloudVersion = BookshelfListManager.getInstance().latestVersion
        val isIncrem = localCloudVersion > 0
        Logger.i(TAG, "getBookShelfListData. localCloudVersion = $localCloudVersion", true)

        val task = BookShelfListTask(localCloudVersion, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                bookshelfListResult.postValue(false)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, resp: String, isCache: Long) {
                Logger.i(TAG, "getBookShelfListData 书架列表数据 onConnectionRecieveData$resp", true)
                if (BookshelfListManager.getInstance().parseBookshelfData(isIncrem, resp)) {
                    bookshelfListResult.postValue(true)
                } else {
                    bookshelfListResult.postValue(false)
                }
            }
        })

        ReaderTaskHandler.getInstance().addTask(task)
    }

    fun requestSignInfo() {
        val task = SignInfoTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                signInInfo.postValue(null)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, resp: String, isCache: Long) {
                val obj = JSONObject(resp)
                val code = obj.optInt("code")
                val dataStr = obj.optString("data")

                // Only code 0 leads to parsing the data string. Every other code posts null, the
                // same as a connection error.
                if (code == 0) {
                    val info = Gson().fromJson(dataStr, SignInInfo::class.java)
                    signInInfo.postValue(info)
                } else {
                    signInInfo.postValue(null)
                }
            }
        })

        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Walks every auto bookmark on the caller's thread. Only books that isInternalBook reports as
     * internal are removed.
     */
    fun cleanEmptyAutoMarks() {
        val autoBookMark = BookmarkHandle.getInstance().getAutoBookmarks()
        if (autoBookMark.isNullOrEmpty()) {
            return
        }
        for (bookMark in autoBookMark) {
            if (isInternalBook(bookMark.bookId.toString())) {
                val onlineTag = OnlineTagHandle.getInstance().getTag(bookMark.bookId.toString())
                // A missing tag counts as zero in all three fields. So an internal book with no
                // tag is removed, while any positive chapter, ccid or read point keeps it.
                val curChapterId = onlineTag?.curChapterId ?: 0
                val curCCID = onlineTag?.curCCID ?: 0L //ccid
                val readerPoint = onlineTag?.lastReadPoint ?: 0L
                // 没有任何阅读进度的内置书才删除
                if (curChapterId <= 0
                    && curCCID <= 0L
                    && readerPoint <= 0L
                ) {
                    BookmarkHandle.getInstance().delAutoBookmark(bookMark.bookId.toString())
                    //同时删除阅读记录
                    OnlineTagHandle.getInstance().deleteTag(onlineTag)
                }
            }
        }
    }

    /**
     * Internal book list request. The raw response is stored in config before parsing, even when
     * the parsed list turns out empty.
     */
    fun requestInternalBooks() {
        val task = InternalBookListTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                internalBooks.postValue(null)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, data: String?, isCache: Long) {
                Config.UserConfig.setInternalBookJson(data)
                val resp = data.toObject<InternalBookResp>()
                val booklist = resp?.data
                if (booklist.isNullOrEmpty()) {
                    internalBooks.postValue(null)
                } else {
                    internalBooks.postValue(booklist)
                }
            }
        })

        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Requires an exact match against the comma-separated ids stored in config. For example, with
     * "12,34" stored, "34" matches and "3" does not. The parts are not trimmed, so a stored " 34"
     * would not match "34".
     */
    fun isInternalBook(bookID: String): Boolean {
        if (TextUtils.isEmpty(bookID)) {
            return false
        }
        val jsonArrayStr = Config.UserConfig.getInternalBooksId()
        val ids = jsonArrayStr.split(",")
        if (ids.isNotEmpty()) {
            for (id in ids) {
                if (bookID == id) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Sends a sign-in. If the response carries a risk-check payload, it runs the check in the
     * given activity and re-sends with that payload serialized as params. Otherwise it posts the
     * sign data, or null on failure.
     */
    fun doSign(activity: Activity, params: String?) {
        val task = DoSignTask(params, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                signResult.postValue(null)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, resp: String, isCache: Long) {
                val data = resp.toObject<XXSignInDoSignBean>()
                // A risk payload on a re-sent request (retry count at least 1) ends the chain. The
                // count is reset to 0 and nothing is posted.
                if(data?.data?.riskCheckOutResponse != null){
                    if (getSignRetryCount() >= 1) {
                        setSignRetryCount(0)
                    } else {
                        val riskCheckOutResponse = data.data?.riskCheckOutResponse ?: return
                        RiskCheckUtil.startRiskCheck(activity, riskCheckOutResponse, object: RiskCheckCallback {
                            override fun onResult(json: String) {
                                // onResult and onSuccess both re-send in the same way and
                                // increment the counter, so the next risk response is treated as a
                                // retry.
                                doSign(activity, riskCheckOutResponse.toJson2())
                                setSignRetryCount(getSignRetryCount() + 1)
                            }

                            override fun onSuccess() {
                                doSign(activity, riskCheckOutResponse.toJson2())
                                setSignRetryCount(getSignRetryCount() + 1)
                            }

                            // A cancel posts nothing, so observers of signResult keep their
                            // previous value.
                            override fun onCancel() {
                                Logger.e(TAG, "命中风控 onCancel code=" + data.code + " msg=" + data.msg)
                            }

                            override fun onError() {
                                Logger.e(TAG, "命中风控 onError code=" + data.code + " msg=" + data.msg)
                                signResult.postValue(null)
                            }

                        })
                    }
                } else {
                    // Code 0 with no data body posts nothing. A non-zero code or an unparsable
                    // body posts null.
                    if (data != null && data.code == 0) {
                        data.data?.also {
                            signResult.postValue(it)
                        }
                    } else {
                        signResult.postValue(null)
                    }
                }
            }
        })

        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Also called from doSign's risk-check callbacks to reset or advance the retry count.
     */
    fun setSignRetryCount(count: Int) {
        signRetryCount = count
    }

    fun getCountDown() = countDown

    fun requestLimitTime() {
        // A countDown of 0 is posted as null, the same as a missing value or a failed request.
        val task = GetLimitTimeTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                countDown.postValue(null)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, resp: String?, isCache: Long) {
                val bean = resp.toObject<XXBookShelfResponse>()
                val countDownTime = bean?.data?.countDown
                if (countDownTime == null || countDownTime == 0L) {
                    countDown.postValue(null)
                } else {
                    Logger.i(TAG, "requestLimitTime remainTime = $countDownTime", true)
                    countDown.postValue(countDownTime)
                }
            }
        })

        ReaderTaskHandler.getInstance().addTask(task)
    }

    fun getSignInInfo() = signInInfo

    /**
     * Returns true for an empty list, because the loop never finds a non-category node.
     */
    fun allCategories(nodeList: List<BookShelfNode>): Boolean {
        nodeList.forEach {
            if (it !is BookShelfBookCategory) {
                return false
            }
        }
        return true
    }

    /**
     * 计算最新操作时间
     */
    fun getLatestOperateTime(listOfBookshelfNodes: List<BookShelfNode?>?): Long {
        // Takes the largest latestOperateTime over top-level marks and the marks inside
        // categories, ignoring other node types. For example, a mark at 50 and a category holding
        // 70 and 30 give 70. A null or empty list gives 0.
        if (listOfBookshelfNodes == null) {
            return 0
        }
        var ret: Long = 0
        for (i in listOfBookshelfNodes.indices) {
            val node = listOfBookshelfNodes[i] ?: continue
            if (node is Mark) {
                if (node.latestOperateTime > ret) {
                    ret = node.latestOperateTime
                }
            } else if (node is BookShelfBookCategory) {
                val size = node.markList.size
                for (j in 0 until size) {
                    val child = node.markList[j]
                    if (child != null && child.latestOperateTime > ret) {
                        ret = child.latestOperateTime
                    }
                }
            }
            Logger.d(
                "bookshelftest",
                " getSelectMarkTime" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(ret)
            )
        }
        return ret
    }

    /**
     * 统计书籍数量，分组按其中的书籍数计算
     */
    fun getMarkSize(listOfBookshelfNodes: List<BookShelfNode?>?, category: BookShelfBookCategory?): Int {
        // Each Mark counts as 1 and each category adds its size. The category argument is then
        // added on top. For example, two marks, a category of size 3 and an argument of size 2
        // give 7.
        var count = 0
        if (listOfBookshelfNodes != null) {
            for (node in listOfBookshelfNodes) {
                if (node == null) {
                    continue
                }
                if (node is Mark) {
                    count++
                } else if (node is BookShelfBookCategory) {
                    count += node.size
                }
            }
        }
        if (category != null) {
            count += category.size
        }
        Logger.d("getMarkSize", " count $count", true)
        return count
    }

    /**
     * Loads the full node list and keeps only the pinned nodes. setBookTopStatus uses their count
     * to enforce the pin cap.
     */
    private fun getFixedTopNodes(): List<BookShelfNode> {
        val nodes: MutableList<BookShelfNode> = BookShelfNodeHandler.getInstance().loadNodeList(false).toMutableList()
        val fixedTopNodes: MutableList<BookShelfNode> = ArrayList()
        for (node in nodes) {
            if (node.isFixedAtTop) {
                fixedTopNodes.add(node)
            }
        }
        return fixedTopNodes
    }

    /**
     * The checks run in this order: context, network, empty list. Without a network a toast is
     * shown and nothing changes locally, so local and cloud pin state are never changed apart
     * here.
     */
    fun setBookTopStatus(context: Context?, isSetTop: Boolean, nodeList: List<BookShelfNode>?, needSendMsg: Boolean) {
        if (context == null) return

        if (!YWNetUtil.isNetworkAvailable(context)) {
            ReaderToast.makeTextWithMessage(context, YWResUtil.getString2(context, R.string.bs_no_network_action_prompt), Toast.LENGTH_SHORT).show()
            return
        }
        if (nodeList.isNullOrEmpty()) {
            return
        }
        Logger.i(TAG, "setBookTopStatus", true)

        val setCloudSyncBooks: MutableList<Long> = ArrayList() //需要同步云端置顶的书
        val setCloudSyncCategories: MutableList<Long> = ArrayList() //需要同步云端置顶的分组

        // 批量设置置顶，置顶总数限制为10本
        if (isSetTop) {
            val topNodes: MutableList<BookShelfNode> = ArrayList()
            // Free pin slots out of a cap of 10. For example, with 7 already pinned and 5 unpinned
            // nodes selected, targetSize is 3. The first 3 in list order are pinned and the other
            // 2 are left as they are, with no message.
            val targetSize = 10 - getFixedTopNodes().size
            if (targetSize <= 0) {
                ReaderToast.makeTextWithMessage(context, "最多只能置顶10本哦", Toast.LENGTH_SHORT).show()
                return
            }
            // Already pinned nodes are dropped so they do not use up free slots.
            val filteredNodes = nodeList.filterNot { it.isFixedAtTop }
            if (filteredNodes.isEmpty()) {
                return
            }
            val limit = min(targetSize, filteredNodes.size)
            for (i in 0 until limit) {
                topNodes.add(filteredNodes[i])
            }

            for (node in topNodes) {
                if (!node.isFixedAtTop) {
                    // Only nodes whose local sort-index update returned true are added to the
                    // cloud sync lists. Pinning passes 100 and unpinning passes 0.
                    val ret: Boolean = BookShelfNodeHandler.getInstance().updateNodeSortIndex(node, 100)
                    if (ret) {
                        if (node is Mark) {
                            setCloudSyncBooks.add(node.bookId)
                        } else if (node is BookShelfBookCategory) {
                            setCloudSyncCategories.add(node.idLongValue)
                        }
                    }
                }
            }
        } else {
            // 批量取消置顶不设限制
            for (node in nodeList) {
                // Unpinning applies to every given node, with no cap and no filtering.
                val ret = BookShelfNodeHandler.getInstance().updateNodeSortIndex(node, 0)
                if (ret) {
                    if (node is Mark) {
                        setCloudSyncBooks.add(node.bookId)
                    } else if (node is BookShelfBookCategory) {
                        setCloudSyncCategories.add(node.idLongValue)
                    }
                }
            }
        }

        if (needSendMsg) {
            // The bus message carries isSetTop and is posted before the cloud sync is queued.
            LiveDataBus.getInstance().with("message_bug_set_book_top_status", Boolean::class.javaPrimitiveType).postValue(isSetTop)
        }
        // Runs even when both lists are empty, for example when every local update failed.
        cloudSynTopStatus(setCloudSyncBooks, setCloudSyncCategories, isSetTop)
    }

    /***
     * 同步置顶状态到云端服务器
     * @param posBooks 需要设置置顶及取消置顶的书
     * @param posCategories 需要设置置顶及取消置顶的分组
     * @param isSetTop true为置顶 false为取消置顶
     */
    private fun cloudSynTopStatus(
        posBooks: List<Long>,
        posCategories: List<Long>,
        isSetTop: Boolean
    ) {
        // Fire-and-forget. A failure is only logged and the local sort index stays changed.
        val task = BSCloudSynFixTopBookShelfTask(
            posBooks,
            posCategories,
            isSetTop,
            object : ReaderJSONNetTaskListener {
                override fun onConnectionError(task: ReaderProtocolTask, e: Exception) {
                    Logger.i(TAG, "操作书籍置顶状态失败" + e.message, true)
                }

                override fun onConnectionRecieveData(
                    task: ReaderProtocolTask,
                    s: String,
                    isCache: Long
                ) {
                    val netResult = Gson().fromJson<NetResult<*>>(
                        s,
                        object : TypeToken<NetResult<*>?>() {}.type
                    )
                    if (netResult?.code == 0) {
                        Logger.i(TAG, "操作书籍置顶状态成功", true)
                    } else {
                        Logger.i(TAG, "操作书籍置顶状态失败，response = $s", true)
                    }
                }

            })
        ReaderTaskHandler.getInstance().addTask(task)
    }

    private fun del(list: ArrayList<File>){
        // The list is iterated when the IO task runs, so it must not be modified after being
        // passed in.
        ReaderTaskHandler.getInstance().addTask(object : ReaderIOTask() {
            override fun run() {
                super.run()
                for (file in list) {
                    YWFileUtil.deleteFile(file)
                }
            }
        })
    }

    /**
     * @param bookList 一个分组被列入删除时，其中所有的Mark都进行删除。
     */
    fun deleteBookshelfList(bookList: List<BookShelfNode>): LiveData<Boolean> {
        // Local data changes only after the server answers with code 0. A connection error or any
        // other code posts false and leaves everything as it was.
        Logger.i(TAG, "deleteBookshelfList", true)
        val ld = MutableLiveData<Boolean>()

        val task = DeleteBookshelfTask(bookList, object : ReaderJSONNetTaskListener {
            override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
                Logger.i(TAG, "deleteBookshelfList response = $e", true)

                ld.postValue(false)
            }

            override fun onConnectionRecieveData(task: ReaderProtocolTask?, resp: String, isCache: Long) {
                Logger.i(TAG, "deleteBookshelfList response = $resp", true)

                val jo = JSONObject(resp)
                val code = jo.optInt("code")

                if (code == 0) {
                    val delMarks = mutableListOf<Mark>()

                    // A category expands into all its marks. Every other node must be a Mark, or
                    // the cast throws.
                    bookList.forEach {
                        if (it is BookShelfBookCategory) {
                            delMarks.addAll(it.markList)
                        } else {
                            delMarks.add(it as Mark)
                        }
                    }

                    // Both deleteBookmarks and removeMarks are called on the same list, but only
                    // removeMarks' result decides the posted boolean.
                    BookmarkHandle.getInstance().deleteBookmarks(delMarks)

                    var onlineTag: OnlineTag?

                    val delSuccess = BookmarkHandle.getInstance().removeMarks(delMarks)

                    for (mark in delMarks) {
                        // 删除阅读记录
                        if (mark.bookId > 0) {
                            onlineTag = OnlineTagHandle.getInstance().getTag(mark.bookId.toString())
                            OnlineTagHandle.getInstance().deleteTag(onlineTag)
                        }
                    }
                    // Observers of bookNodes receive the deleted marks even when removeMarks
                    // reports failure.
                    getBookNodes().postValue(delMarks)
                    if (delSuccess) {
                        ld.postValue(true)
                    } else {
                        ld.postValue(false)
                    }

                } else {
                    ld.postValue(false)
                }


            }
        })

        ReaderTaskHandler.getInstance().addTask(task)
        return ld
    }

    /**
     * Hands the move to the IBookshelfApi provider. The toast appears on every call that gets past
     * the null checks, whatever the move's result.
     */
    fun addToCategory(act: Activity?, targetCategory: BookShelfBookCategory?, booksToMove: MutableList<BookShelfBookCategory>?) {
        targetCategory ?: return
        booksToMove ?: return
        val provider = YWRouter.getProvider(IBookshelfApi::class.java)
        provider.moveBooksToCategory(targetCategory, booksToMove)
        ReaderToast.makeTextWithMessage(act, "已添加至分组", Toast.LENGTH_SHORT).show()
    }

    fun addToCategoryById(targetCategoryId: String?, booksToMove: MutableList<BookShelfBookCategory>?) {
        if (targetCategoryId.isNullOrEmpty()) {
            return
        }
        booksToMove ?: return
        if (booksToMove.isEmpty()) {
            return
        }
        // Int.MIN_VALUE marks an id that could not be parsed. As a result, an id that literally
        // equals that value is rejected too.
        val cid = try {
            targetCategoryId.toInt()
        } catch (e: Exception) {
            Int.MIN_VALUE
        }
        if (cid == Int.MIN_VALUE) {
            return
        }
        val provider = YWRouter.getProvider(IBookshelfApi::class.java)
        provider.updateCategories(cid, booksToMove)
    }
}
