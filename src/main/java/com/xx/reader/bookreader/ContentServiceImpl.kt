/*
 * Serves a reader's book content, purchase, mark and coupon requests from one singleton. Book info
 * and chapter lists live in two in-memory LRU caches, each backed by a JSON file (book.meta or
 * chapter.list) in the book's folder. The query methods queue network tasks on ReaderTaskHandler.
 * On success, the book-info and chapter-list queries write the result to cache and disk before
 * calling the caller back, so the get methods read what the last query saved. Chapter bodies are
 * looked up in a fixed order of three stored formats: qct, then source, then fock. The online tag
 * kept by OnlineTagHandle carries the autoPay flag that the auto-buy methods write and read.
 */
package com.xx.reader.bookreader

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.util.LruCache
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.qq.reader.common.utils.crypto.EasyEncrypt
import com.qq.reader.component.logger.Logger
import com.xx.reader.GetBookMarkListTask
import com.xx.reader.api.bean.AddBookMarkRequestParam
import com.xx.reader.api.bean.AddBookMarkResponse
import com.xx.reader.api.bean.AddMarkRequestParam
import com.xx.reader.api.bean.AddMarkResponse
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.BookMarkResponse
import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.api.bean.CouponExchangeResult
import com.xx.reader.api.bean.CouponFreeBalanceModel
import com.xx.reader.api.bean.CouponListModel
import com.xx.reader.api.bean.DeleteBookMarkRequestParam
import com.xx.reader.api.bean.DeleteMarkRequestParam
import com.xx.reader.api.bean.MarkRequestParam
import com.xx.reader.api.bean.MarkResponse
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.bean.OrderCalculateResult
import com.xx.reader.api.bean.medialine.MediaTextBaseBean
import com.xx.reader.api.listener.CommonCallback
import com.xx.reader.api.listener.DownloadCallback
import com.xx.reader.api.listener.IChapterPurchaseCallback
import com.xx.reader.api.listener.OnDataPickedListener
import com.xx.reader.api.listener.OnDismissListener
import com.xx.reader.api.media.QueryMediaTextInfoListener
import com.xx.reader.api.service.IContentService
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.bookdownload.XXBatDownLoadToastHandle
import com.xx.reader.bookdownload.subscribe.XXChapterPurchaseTask
import com.xx.reader.bookshelf.ReadProgressServiceImpl
import com.xx.reader.bookshelf.db.OnlineTagHandle
import com.xx.reader.chapter.ChapterDownloadPurchaseFragment
import com.xx.reader.chapter.CouponFreeBalanceFragment
import com.xx.reader.chapter.CouponListFragment
import com.xx.reader.chapter.EnjoyCardExchangeSheet
import com.xx.reader.chapter.task.GetCouponFreeBalanceTask
import com.xx.reader.common.ui.widget.CommonDialog
import com.xx.reader.launch.CloudSwitchConfig
import com.xx.reader.launch.FockUtil
import com.ixlefen.baseutil.YWFileUtil
import com.ixlefen.baseutil.YWTimeUtil
import com.ixlefen.baseutil.livedatabus.AutoBuyInfo
import com.ixlefen.baseutil.livedatabus.LiveDataBus
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.compresslib.GzipUtil
import java.io.File
import java.io.FileInputStream
import java.lang.reflect.Type
import kotlin.jvm.internal.Ref

object ContentServiceImpl : IContentService {

    /**
     * Holds book info for at most six book ids, as LruCache counts each entry as one. Older
     * entries are evicted and then reloaded from book.meta by getBookInfo.
     */
    private val bookInfoCache = LruCache<Long, BookInfo>(6)
    /**
     * Holds chapter lists for up to six book ids on the same terms, reloaded from chapter.list by
     * getChapterList.
     */
    private val chapterListCache = LruCache<Long, List<ChapterInfo>>(6)

    /**
     * Stores book info in three places, in this order: the online tag, the memory cache, then
     * book.meta in the book's folder. A null bid or bookInfo stores nothing. If the folder can
     * neither be found nor created, only the tag and the cache are updated.
     */
    fun saveBookInfo(bid: Long?, bookInfo: BookInfo?) {
        if (null != bid && null != bookInfo) {
            //创建在线标记
            syncOnlineTag(bookInfo)

            bookInfoCache.put(bid, bookInfo)

            //获取存放书籍的文件夹
            val folderPath = BookFileParser.getBookFolder(bid.toString())
            val file = File(folderPath)
            if (file.exists() || file.mkdirs()) {
                //向文件中写入内容
                val temp = File(folderPath, "book.meta")
                // The old file is removed first, so a failed write leaves no book.meta rather than
                // stale data, and getBookInfo then returns null for an uncached book.
                if (temp.exists()) {
                    temp.delete()
                }
                val strContent = Gson().toJson(bookInfo)
                YWFileUtil.writeStringToFile(temp, strContent)
            }
        }
    }

    /**
     * Keeps the online tag in step with the book info. A book with no tag gets a new one from
     * ReadProgressServiceImpl. An existing tag only has its chapter count refreshed, and a null
     * totalChapters is stored as 0.
     */
    private fun syncOnlineTag(bookInfo: BookInfo) {
        var onlineTag = OnlineTagHandle.getInstance().getTag(bookInfo.id?.toString())
        if (null == onlineTag) {
            onlineTag = ReadProgressServiceImpl.createOnlineTag(bookInfo)
        } else {
            onlineTag.totalChapterCount = bookInfo.totalChapters ?: 0
        }
        //存入一份在线标记数据
        OnlineTagHandle.getInstance().saveTag(onlineTag)
    }

    /**
     * Works like saveBookInfo for the chapter list, writing chapter.list, but leaves the online
     * tag untouched. Null bid or list does nothing.
     */
    fun saveChapterList(bid: Long?, chapterList: List<ChapterInfo>?) {
        if (null != bid && null != chapterList) {
            chapterListCache.put(bid, chapterList)

            //获取存放书籍的文件夹
            val folderPath = BookFileParser.getBookFolder(bid.toString())
            val file = File(folderPath)
            if (file.exists() || file.mkdirs()) {
                //向文件中写入内容
                val temp = File(folderPath, "chapter.list")
                if (temp.exists()) {
                    temp.delete()
                }
                val strContent = Gson().toJson(chapterList)
                YWFileUtil.writeStringToFile(temp, strContent)
            }
        }
    }

    /**
     * A null bid resolves the folder for an empty id. Only direct children are deleted, and
     * File.delete leaves any non-empty subfolder in place; the book's info (book.meta) stays, as
     * the reader opens the book from it without the server.
     */
    private fun clearChapterFiles(bid: Long?) {
        val folderPath = BookFileParser.getBookFolder(bid?.toString() ?: "")
        val file = File(folderPath)
        if (file.exists() && file.isDirectory) {
            Logger.i(TAG, "[clearChapterFile] bid=$bid", true)
            file.listFiles()?.forEach {
                if (it.exists() && it.name != "book.meta") {
                    it.delete()
                }
            }
        }
    }

    /**
     * A cbid that is null or not numeric reaches queryBookInfo as a null id. The book-info result
     * goes to LimitFreeCallback, which is given the caller's listener.
     */
    override fun queryChapterFree(
        cbid: String?,
        listener: CommonCallback<Boolean>?
    ) {
        queryBookInfo(
            cbid?.toLongOrNull(),
            LimitFreeCallback(listener)
        )
    }

    override fun cacheMediaText(
        cbid: String,
        ccid: Long,
        mediaText: MediaTextBaseBean
    ) {
        // Media text is kept per book by MediaTextManager and keyed by chapter id.
        // getMediaTextList and getMediaText read from the same store.
        com.qq.reader.content.media.MediaTextManager.getInstance(cbid)
            .updateItem(ccid, mediaText)
    }

    /**
     * Answers from the stored online tag only, with no network call. It is true only when the book
     * has a tag whose autoPay is true, which is the flag updateAutoBuy sets. A null id or a
     * missing tag gives false.
     */
    override fun isBookPurchased(cbid: Long?): Boolean {
        return if (null != cbid) {
            OnlineTagHandle.getInstance().getTag(cbid.toString())?.autoPay == true
        } else false
    }

    /**
     * Shows the purchase-and-download sheet for a book, optionally focused on one chapter. Without
     * a cbid nothing is shown and the dismiss listener is never called.
     */
    override fun showBuyBatDownload(
        activity: FragmentActivity?,
        cbid: String?,
        ccid: Long?,
        listener: OnDismissListener?
    ) {
        val dialogFragment = ChapterDownloadPurchaseFragment()
        dialogFragment.setOnDismissListener(listener)
        val bundle = Bundle()
        if (cbid != null) {
            bundle.putString("book_id", cbid)
            if (null != ccid) {
                bundle.putLong("cur_focused_ccid", ccid)
            }
            dialogFragment.arguments = bundle
            // Exceptions from show, for example one thrown after the activity has saved its state,
            // are printed instead of reaching the caller.
            try {
                activity?.supportFragmentManager?.let {
                    dialogFragment.show(it, "ChapterDownloadPurchaseFragment")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Decided only by whether BookFileParser finds chapter files on disk for this book and
     * chapter.
     */
    override fun isChapterPurchased(bid: Long?, cid: Long?): Boolean {
        return (BookFileParser.hasChapterFiles(bid, cid))
    }

    /**
     * Queues the add-bookmark task. The wrapper passes success and failure through unchanged to
     * the optional listener.
     */
    override fun addBookMark(
        addBookMarkRequestParam: AddBookMarkRequestParam,
        listener: CommonCallback<AddBookMarkResponse>?
    ) {
        val addBookMarkTask = AddBookMarkTask(
            addBookMarkRequestParam,
            AddBookMarkTaskListener(object : CommonCallback<AddBookMarkResponse> {
                override fun onSuccess(result: AddBookMarkResponse) {
                    listener?.onSuccess(result)
                }

                override fun onFailed(code: Int, msg: String?) {
                    listener?.onFailed(code, msg)
                }
            })
        )
        ReaderTaskHandler.getInstance().addTask(addBookMarkTask)
    }

    /**
     * Fetches book info through GetBookInfoTask. On success saveBookInfo runs before the listener,
     * so a getBookInfo call made from inside the listener already sees the new data. A failure
     * leaves the cache and files as they were.
     */
    override fun queryBookInfo(bid: Long?, listener: CommonCallback<BookInfo>?) {
        val getBookInfoTask = GetBookInfoTask(bid, CloudBookInfoTask(object : CommonCallback<BookInfo> {
            override fun onSuccess(result: BookInfo) {
                saveBookInfo(bid, result)
                listener?.onSuccess(result)
            }

            override fun onFailed(code: Int, msg: String?) {
                listener?.onFailed(code, msg)
            }
        }, bid))
        ReaderTaskHandler.getInstance().addTask(getBookInfoTask)
    }

    /**
     * Reads book info without the network: memory cache first, then book.meta. A null id, a
     * missing folder or file, or JSON that fails to parse all return null.
     */
    override fun getBookInfo(bid: Long?): BookInfo? {
        if (null == bid) {
            Logger.e(TAG, "getCachedBookInfo cbid is null.", true)
            return null
        }
        (bookInfoCache[bid])?.run {
            return this
        }
        val bookPath = BookFileParser.getBookFolder(bid.toString())
        val bookFile = File(bookPath)
        if (!bookFile.exists()) {
            Logger.e(TAG, "getCachedBookInfo book file not exist.", true)
            return null
        }
        val chapterFile = File(bookFile, "book.meta")
        if (!chapterFile.exists()) {
            Logger.e(TAG, "getCachedBookInfo book.meta not exist.", true)
            return null
        }
        val chapterJson = YWFileUtil.readFileToString(chapterFile.path)
        var bookInfo: BookInfo? = null
        // On a parse failure bookInfo stays null and nothing is cached, so the next call reads the
        // file again.
        try {
            bookInfo = Gson().fromJson(chapterJson, BookInfo::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "BookInfo from json failed. ${e.message}", true)
        }
        bookInfo?.encodingStr = "UTF-8"

        // Only a successfully read book is cached, and it is the same object that is returned.
        bookInfo?.run {
            bookInfoCache.put(bid, this)
        }
        return bookInfo
    }

    /**
     * Deletes a single bookmark by its id through DeleteBookMarkTask. Both outcomes are passed
     * straight to the listener.
     */
    override fun cancelSubscribe(
        markId: Long,
        listener: CommonCallback<Any?>?
    ) {
        val param = DeleteBookMarkRequestParam()
        param.bookmarkId = markId
        val deleteBookMarkTask = DeleteBookMarkTask(param, DeleteBookMarkTaskListener(object : CommonCallback<Any?> {
            override fun onSuccess(result: Any?) {
                listener?.onSuccess(result)
            }

            override fun onFailed(code: Int, msg: String?) {
                listener?.onFailed(code, msg)
            }
        }))
        ReaderTaskHandler.getInstance().addTask(deleteBookMarkTask)
    }

    /**
     * Fetches the chapter list through GetChapterListTask. On success saveChapterList replaces the
     * cached list and chapter.list before the listener runs. onChapterPurchased and
     * getChapterListBlocked both depend on this order.
     */
    override fun queryChapterList(bid: Long?, listener: CommonCallback<List<ChapterInfo>>?) {
        val getChapterListTask = GetChapterListTask(
            bid,
            CloudChapterListTask(object : CommonCallback<List<ChapterInfo>> {
                override fun onSuccess(result: List<ChapterInfo>) {
                    saveChapterList(bid, result)
                    listener?.onSuccess(result)
                }

                override fun onFailed(code: Int, msg: String?) {
                    listener?.onFailed(code, msg)
                }
            }, bid)
        )
        ReaderTaskHandler.getInstance().addTask(getChapterListTask)
    }

    /**
     * The mark id is sent as the request's cbid field.
     */
    override fun queryMarkStatus(markID: Long, listener: CommonCallback<MarkResponse>?) {
        val requestBookMark = MarkRequestParam()
        requestBookMark.cbid = markID
        val getMarkListTask =
            GetMarkListTask(requestBookMark, MarkListTask(object : CommonCallback<MarkResponse> {
                override fun onSuccess(result: MarkResponse) {
                    listener?.onSuccess(result)
                }

                override fun onFailed(code: Int, msg: String?) {
                    listener?.onFailed(code, msg)
                }
            }))
        ReaderTaskHandler.getInstance().addTask(getMarkListTask)
    }

    /**
     * Sends the chase-update report for a chapter at most once per book per calendar day. Empty
     * ids or a report already made today return early, and nothing is sent.
     */
    override fun jumpToChapter(
        activity: Activity?,
        cbid: String?,
        ccid: String?
    ) {
        if (cbid.isNullOrEmpty() || ccid.isNullOrEmpty()) {
            Logger.e(TAG, "[uploadChaseUpdate] failed.", true)
            return
        }
        val lastTime = ContentKVConfig.getLastUploadChaseUpdateTime(cbid)
        if (YWTimeUtil.isSameDayMillis(lastTime, System.currentTimeMillis())) {
            Logger.e(TAG, "[uploadChaseUpdate] failed. isSameDay lastTime = $lastTime", true)
            return
        }
        // The day is only recorded when data comes back. After a connection error, a later call on
        // the same day sends the report again.
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                // one report per book and day
                ContentKVConfig.setLastUploadChaseUpdateTime(cbid, System.currentTimeMillis())
            }

            override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                Logger.e(TAG, "[uploadChaseUpdate] failed. ${e?.message}", true)
            }
        })
        task.url = ServerUrl.ReadPage.chaseUpdateReportUrl + "?cbid=$cbid&ccid=$ccid"
        ReaderTaskHandler.getInstance().addTask(task)
    }

    override fun removeMediaCache(cbid: String?) {
        ContentKVConfig.setLastReadOrTtsBookId(cbid)
    }

    /**
     * Returns MediaTextManager's list for the chapter in this book.
     */
    override fun getMediaTextList(cbid: String, ccid: Long): List<MediaTextBaseBean> {
        return com.qq.reader.content.media.MediaTextManager.getInstance(cbid)
            .getList(ccid)
    }

    /**
     * The task reports back through the given listener. Nothing is cached here.
     */
    override fun queryMediaTextInfo(
        cbid: String,
        ccid: Long,
        listener: QueryMediaTextInfoListener
    ) {
        val task =
            com.qq.reader.content.media.QueryMediaTextInfoTask(
                cbid,
                ccid,
                listener
            )
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Looks up the media text item of the chapter that MediaTextManager matches to the given time.
     */
    override fun getMediaText(
        cbid: String,
        ccid: Long,
        time: Long
    ): MediaTextBaseBean? {
        return com.qq.reader.content.media.MediaTextManager.getInstance(cbid)
            .findItem(ccid, time)
    }

    /**
     * Queues a coupon exchange as a GET request with couponId, type and cbid in the query string.
     * The reply is parsed into NetResult<CouponExchangeResult>.
     */
    override fun exchangeCoupon(
        cbid: String?,
        couponId: String?,
        type: Int,
        readCallback: CommonCallback<NetResult<CouponExchangeResult>>?
    ) {
        val task = ReaderProtocolJSONTask(object : ReaderJSONNetTaskListener {
            override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                // A reply that fails to parse reaches the callback as onFailed with code -1. A
                // connection error does the same.
                try {
                    val resultType = object : TypeToken<NetResult<CouponExchangeResult>>() {}.type
                    val result = Gson().fromJson<NetResult<CouponExchangeResult>>(str, resultType)
                    readCallback?.onSuccess(result)
                } catch (e: Exception) {
                    readCallback?.onFailed(-1, e.message)
                }
            }

            override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                readCallback?.onFailed(-1, e?.message)
            }
        })
        task.url = ServerUrl.Purchase.couponExchangeUrl + "?couponId=" + couponId + "&type=" + type + "&cbid=" + cbid
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Queues the add-mark task. Both outcomes are passed straight to the optional listener.
     */
    override fun addMark(
        addMarkRequestParam: AddMarkRequestParam,
        listener: CommonCallback<AddMarkResponse>?
    ) {
        val addMarkTask = AddMarkTask(
            addMarkRequestParam,
            AddMarkTaskListener(object : CommonCallback<AddMarkResponse> {
                override fun onSuccess(result: AddMarkResponse) {
                    listener?.onSuccess(result)
                }

                override fun onFailed(code: Int, msg: String?) {
                    listener?.onFailed(code, msg)
                }
            })
        )
        ReaderTaskHandler.getInstance().addTask(addMarkTask)
    }

    /**
     * Mirrors getBookInfo for chapter lists: cache first, then chapter.list. A null id, a missing
     * folder or file, or a parse failure returns null, and nothing is cached.
     */
    override fun getChapterList(bookId: Long?): List<ChapterInfo>? {
        if (null == bookId) {
            Logger.e(TAG, "getCachedChapterList cbid is null.", true)
            return null
        }
        (chapterListCache[bookId])?.run {
            return this
        }
        val bookPath =
            BookFileParser.getBookFolder(bookId.toString())
        if (!File(bookPath).exists()) {
            Logger.w(TAG, "getCachedChapterList book file not exist.", true)
            return null
        }
        val chapterFile = File(bookPath, "chapter.list")
        if (!chapterFile.exists()) {
            Logger.i(TAG, "getCachedChapterList chapter file not exist.", true)
            return null
        }
        val chapterJson = YWFileUtil.readFileToString(chapterFile.path)
        var chapterInfos: List<ChapterInfo>? = null
        // The TypeToken keeps the element type, so Gson builds ChapterInfo objects and not maps.
        val chapterInfoListType: Type = object : TypeToken<List<ChapterInfo>>() {}.type
        try {
            chapterInfos = Gson().fromJson(chapterJson, chapterInfoListType)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "List<ChapterInfo> from json failed. ${e.message}", true)
        }
        chapterInfos?.run {
            chapterListCache.put(bookId, this)
        }
        return chapterInfos
    }

    override fun getBookTitle(cbid: Long?): String? {
        return cbid?.let {
            BookFileParser.getBookFolder(it.toString())
        }
    }

    /**
     * Queues the bookmark list request for a book. The result and failures go unchanged to the
     * listener.
     */
    override fun queryBookMarks(cbid: Long, bookMarkListener: CommonCallback<BookMarkResponse>?) {
        val requestBookMark = MarkRequestParam()
        requestBookMark.cbid = cbid
        val getBookMarkListTask = GetBookMarkListTask(
            requestBookMark,
            BookMarkListTask(object : CommonCallback<BookMarkResponse> {
                override fun onSuccess(result: BookMarkResponse) {
                    bookMarkListener?.onSuccess(result)
                }

                override fun onFailed(code: Int, msg: String?) {
                    bookMarkListener?.onFailed(code, msg)
                }
            })
        )
        ReaderTaskHandler.getInstance().addTask(getBookMarkListTask)
    }

    /**
     * Asks for the coupon and free balance of a book. Unlike most methods here the callback is
     * required, and both outcomes are forwarded to it.
     */
    fun fetchCouponFreeBalance(
        cbid: String,
        commonCallback: CommonCallback<CouponFreeBalanceModel>
    ) {
        val task = GetCouponFreeBalanceTask(
            cbid, CouponFreeBalanceTask(object : CommonCallback<CouponFreeBalanceModel> {
                override fun onSuccess(result: CouponFreeBalanceModel) {
                    commonCallback.onSuccess(result)
                }

                override fun onFailed(code: Int, msg: String?) {
                    commonCallback.onFailed(code, msg)
                }
            })
        )
        ReaderTaskHandler.getInstance().addTask(task)
    }

    /**
     * Without a fragment manager nothing is shown and the listener is never called.
     */
    override fun showCouponPicker(
        manager: FragmentManager?, cbid: String, ccids: List<Long>, couponId: String?,
        source: Int, deductType: Int, readCount: Int, listener: OnDataPickedListener<CouponListModel.CouponModel>?
    ) {
        if (manager == null) {
            return
        }
        val fragment =
            CouponListFragment.newInstance(cbid, ccids, source, couponId, deductType, readCount)
        fragment.setOnDataPickedListener(listener)
        // commitAllowingStateLoss lets the sheet be added even after the activity has saved its
        // state, though it may then be missing when the activity is restored.
        manager.beginTransaction()
            .add(fragment, "CouponListFragment")
            .commitAllowingStateLoss()
    }

    /**
     * Queues the purchase of the given chapters. The listener is built with the book id and
     * chapter ids, so the result can be tied back to them.
     */
    override fun buyChapters(
        cbid: Long,
        ccidList: List<Long>,
        discount: Int,
        couponIds: List<String>?,
        source: Int,
        iChapterPurchaseCallback: IChapterPurchaseCallback?
    ) {
        val cPCallback = ChapterPurchaseTaskListener(cbid, iChapterPurchaseCallback, ccidList)
        val xxChapterPurchaseTask = XXChapterPurchaseTask(
            cPCallback,
            cbid,
            ccidList,
            discount,
            couponIds,
            source
        )
        ReaderTaskHandler.getInstance().addTask(xxChapterPurchaseTask)
    }

    /**
     * Passes the batch flag through to XXChapterDownParse. The book id is handed over as a string.
     */
    override fun downloadChapter(
        bid: Long?,
        cid: Long?,
        batch: Boolean,
        downloadCallback: DownloadCallback?
    ) {
        XXChapterDownParse.downChapter(bid?.toString(), cid, batch, downloadCallback)
    }

    /**
     * After a purchase the book's stored chapter list (each chapter's userChapterStatus) is stale:
     * it is fetched again, which replaces the cached list and chapter.list; the listener, if any,
     * gets the new list.
     */
    fun onChapterPurchased(bid: Long, listener: CommonCallback<List<ChapterInfo>>?) {
        Logger.i(TAG, "[onChapterPurchased] bid=$bid", true)
        queryChapterList(bid, listener)
    }

    /**
     * Downloads a chosen set of chapters through XXChapterDownParse.batDownChapter.
     */
    fun downloadChapters(
        bid: Long?,
        cids: List<Long>?,
        downloadCallback: DownloadCallback?
    ) {
        XXChapterDownParse.batDownChapter(bid.toString(), cids, downloadCallback)
    }

    /**
     * Queues a POST that prices an order and returns the queued task. A null cbid or ccids returns
     * null without queueing anything and without calling the listener.
     */
    fun requestOrderPrice(
        cbid: Long?,
        ccids: List<String>?,
        couponId: String?,
        cancelCoupon: Boolean,
        listener: CommonCallback<OrderCalculateResult>?
    ):ReaderProtocolJSONTask? {
        if (cbid == null || ccids == null) {
            Logger.e(TAG, "calculateOrderPrice invoked.", true)
            return null
        }
        // Example: cbid 12, ccids ["3","4"] and cancelCoupon false give a body with cbid "12" as a
        // string, couponId, cancelCoupon false and ccids ["3","4"].
        val jsonArray = Gson().toJsonTree(ccids, object : TypeToken<List<String>>() {}.type)
        val jsonObject = JsonObject()
        jsonObject.addProperty("cbid", cbid.toString())
        jsonObject.addProperty("couponId", couponId)
        jsonObject.addProperty("cancelCoupon", cancelCoupon)
        if (jsonArray.isJsonArray) {
            jsonObject.add("ccids", jsonArray.asJsonArray)
        }
        val callback = object : ReaderJSONNetTaskListener {
            // The reply is parsed as OrderCalculateResult. A parse exception or a connection error
            // reaches the listener as onFailed with code -1.
            override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, contentLength: Long) {
                try {
                    val result = Gson().fromJson(str, OrderCalculateResult::class.java)
                    listener?.onSuccess(result)
                } catch (e: Exception) {
                    listener?.onFailed(-1, e.message)
                }
            }

            override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
                listener?.onFailed(-1, e?.message)
            }
        }
        // posts the order as a JSON body
        val orderPriceRequestTask = object : ReaderProtocolJSONTask(callback) {
            override fun getRequestContent(): String = jsonObject.toString()

            override fun getContentType(): String = "application/json"

            override fun getRequestMethod(): String = "POST"
        }
        orderPriceRequestTask.url = ServerUrl.Purchase.calculateUrl
        ReaderTaskHandler.getInstance().addTask(orderPriceRequestTask)
        return orderPriceRequestTask
    }

    /**
     * Compares the stored chapter list with a newly fetched one. It deletes the stored files of
     * chapters that must be downloaded again and returns their ids. A null bookId or newChapters
     * changes nothing and returns null. Chapters whose ccid is null are skipped in both lists.
     */
    fun checkChapterValidation(
        bookId: Long?,
        oldChapters: List<ChapterInfo>?,
        newChapters: List<ChapterInfo>?
    ): List<Long>? {
        if (bookId == null) {
            Logger.e(TAG, "checkChapterValidation failed. bookId is null.", true)
            return null
        }
        // With no old list nothing can be compared, so every file directly in the book folder but
        // the book's info is removed. That includes chapter.list, not just chapter bodies.
        if (oldChapters == null) {
            Logger.e(TAG, "checkChapterValidation failed. oldChapters is null.", true)
            clearChapterFiles(bookId)
            return null
        }
        if (newChapters == null) {
            Logger.e(TAG, "checkChapterValidation failed. newChapters is null.", true)
            return null
        }
        val oldChaptersMapping = HashMap<Long, ChapterInfo>()
        val newChaptersMapping = HashMap<Long, ChapterInfo>()
        val existedChapterFilesMapping = HashMap<Long, File>()
        // For each old chapter, the first of its stored files that exists is recorded, checked in
        // the order qct, source, fock. Chapters with no stored file are never checked below.
        for (chapter in oldChapters) {
            val ccid = chapter.ccid?.toLong() ?: continue
            oldChaptersMapping[ccid] = chapter
            val qctFile = BookFileParser.getChapterQctFile(bookId, ccid)
            val sourceFile = BookFileParser.getChapterSourceFile(bookId, ccid)
            val fockFile = BookFileParser.getChapterFockFile(bookId, ccid)
            if (qctFile != null && qctFile.exists()) {
                existedChapterFilesMapping[ccid] = qctFile
            } else if (sourceFile != null && sourceFile.exists()) {
                existedChapterFilesMapping[ccid] = sourceFile
            } else if (fockFile != null && fockFile.exists()) {
                existedChapterFilesMapping[ccid] = fockFile
            }
        }
        // When several new entries share a ccid, the last one wins.
        for (chapter in newChapters) {
            val ccid = chapter.ccid?.toLong() ?: continue
            newChaptersMapping[ccid] = chapter
        }
        val invalidateCcids = ArrayList<Long>()
        // Only the one file picked per chapter is checked. An invalid chapter loses every stored
        // format (qct, source and fock) here.
        for ((ccid, chapterFile) in existedChapterFilesMapping.entries) {
            val oldChapter = oldChaptersMapping[ccid]
            val newChapter = newChaptersMapping[ccid]
            Logger.i(TAG, "clear invalidate chapter $ccid, userChapterStatus = ${newChapter?.userChapterStatus}", true)
            // an unchanged chapter stays unless its user status is 1
            if (TextUtils.equals(oldChapter?.md5, newChapter?.md5) && newChapter?.userChapterStatus != 1) {
                continue
            }
            invalidateCcids.add(ccid)
            chapterFile.delete()
            BookFileParser.getChapterQctFile(bookId, ccid)?.delete()
            BookFileParser.getChapterSourceFile(bookId, ccid)?.delete()
            BookFileParser.getChapterFockFile(bookId, ccid)?.delete()
        }
        Logger.e(
            TAG,
            "checkChapterValidation invoke success. invalidateCcids is ${invalidateCcids.toTypedArray().contentToString()}.",
            true
        )
        return invalidateCcids
    }

    /**
     * Returns a chapter's text from the first stored format that exists and reads without error,
     * in the order qct, source, fock. If a format throws, the next one is tried. Null ids or no
     * readable file give null.
     */
    fun getChapterContent(cbid: Long?, ccid: Long?): String? {
        if (cbid == null || ccid == null) {
            Logger.e(TAG, "getChapterContent failed. cbid == null || ccid == null", true)
            return null
        }
        val qctFile = BookFileParser.getChapterQctFile(cbid, ccid)
        if (qctFile != null && qctFile.exists()) {
            var stream: FileInputStream? = null
            try {
                Logger.i(TAG, "getChapterContent decrypt qct file.", true)
                stream = FileInputStream(qctFile)
                // A qct file is only decrypted. Its bytes are already UTF-8 text.
                val decryptedArray = EasyEncrypt.decrypt(stream.readBytes())
                return String(decryptedArray, Charsets.UTF_8)
            } catch (e: Exception) {
                Logger.e(TAG, e, true)
                e.printStackTrace()
            } finally {
                YWFileUtil.close(stream)
            }
        }
        val sourceFile = BookFileParser.getChapterSourceFile(cbid, ccid)
        if (sourceFile != null && sourceFile.exists()) {
            var stream: FileInputStream? = null
            try {
                Logger.i(TAG, "getChapterContent decrypt source file.", true)
                stream = FileInputStream(sourceFile)
                // A source file is decrypted and then gunzipped before decoding.
                val decryptedArray = EasyEncrypt.decrypt(stream.readBytes())
                return String(GzipUtil.unCompress(decryptedArray), Charsets.UTF_8)
            } catch (e: Exception) {
                Logger.e(TAG, e, true)
                e.printStackTrace()
            } finally {
                YWFileUtil.close(stream)
            }
        }
        val fockFile = BookFileParser.getChapterFockFile(cbid, ccid)
        if (fockFile != null && fockFile.exists()) {
            var stream: FileInputStream? = null
            try {
                Logger.i(TAG, "getChapterContent decrypt fock file.", true)
                stream = FileInputStream(fockFile)
                // A fock file is undone by FockUtil, which is keyed by the chapter id, and then
                // gunzipped.
                val fockResult = FockUtil.unFockData(stream.readBytes(), ccid.toString())
                // An empty result marks the file as bad. It is deleted, so the next call no longer
                // finds it.
                if (fockResult.isEmpty()) {
                    Logger.e(TAG, "getChapterContent bad fock file.", true)
                    fockFile.delete()
                }
                return String(GzipUtil.unCompress(fockResult), Charsets.UTF_8)
            } catch (e: Exception) {
                Logger.e(TAG, e, true)
                e.printStackTrace()
            } finally {
                YWFileUtil.close(stream)
            }
        }
        return null
    }

    /**
     * Returns the absolute path of the first chapter file found, checked in the order qct, source,
     * fock, or null when none exists.
     */
    override fun getCouponCode(cbid: Long?, cid: Long?): String? {
        val qctFile = BookFileParser.getChapterQctFile(cbid, cid)
        if (null != qctFile && qctFile.exists()) {
            return qctFile.absolutePath
        }
        val e = BookFileParser.getChapterSourceFile(cbid, cid)
        if (null != e && e.exists()) {
            return e.absolutePath
        }
        val fock = BookFileParser.getChapterFockFile(cbid, cid)
        if (null != fock && fock.exists()) {
            return fock.absolutePath
        }
        return null
    }

    /**
     * Turns raw chapter bytes into plain bytes, picking the method from the file path's ending.
     * .qct is decrypted. _e is decrypted and gunzipped. _s is undone by FockUtil with the book id
     * and then gunzipped. Any other ending, any null argument, or any exception returns null.
     */
    override fun transformContent(
        cbid: Long?,
        filePath: String?,
        originContent: ByteArray?
    ): ByteArray? {
        if (cbid == null || filePath == null || originContent == null) {
            Logger.e(TAG, "decryptChapter failed.", true)
            return null
        }
        Logger.i(TAG, "decryptChapter start.", true)
        try {
            return when {
                filePath.endsWith(".qct") -> {
                    EasyEncrypt.decrypt(originContent)
                }
                filePath.endsWith("_e") -> {
                    val encryptBytes = EasyEncrypt.decrypt(originContent)
                    GzipUtil.unCompress(encryptBytes)
                }
                filePath.endsWith("_s") -> {
                    val source = FockUtil.unFockData(originContent, cbid.toString())
                    // An empty FockUtil result means the file at filePath is bad, so it is
                    // deleted. Delete errors are only logged.
                    if (source.isEmpty()) {
                        try {
                            File(filePath).delete()
                        } catch (e: Exception) {
                            Logger.i(TAG, "decryptChapter bad file delete..", true)
                        }
                    }
                    GzipUtil.unCompress(source)
                }
                else -> {
                    null
                }
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Returns a chapter list synchronously. With isCache set it tries getChapterList first.
     * Otherwise, or on a miss, it queues queryChapterList and blocks the calling thread until the
     * task reports back. It must not run on a thread the callback needs, because that thread stays
     * blocked in wait.
     */
    fun getChapterListBlocked(
        cbid: Long?, isCache: Boolean
    ): List<ChapterInfo>? {
        var chapterList: List<ChapterInfo>? = null
        if (isCache) {
            chapterList = getChapterList(cbid)
            Logger.i(TAG, "getChapterList from cache", true)
        }
        if (null != chapterList) {
            Logger.i(TAG, "getChapterList from cache. ${chapterList.size}", true)
            return chapterList
        }
        // The lock, result holder and done flag are shared with the callback. Checking the flag
        // under the lock in a loop covers a callback that finishes before wait starts, as well as
        // spurious wakeups.
        val blockObj = Object()
        val chapterListRef = Ref.ObjectRef<List<ChapterInfo>>()
        val doneRef = Ref.BooleanRef()
        queryChapterList(cbid, object : CommonCallback<List<ChapterInfo>> {
            override fun onSuccess(result: List<ChapterInfo>) {
                synchronized(blockObj) {
                    chapterListRef.element = result
                    doneRef.element = true
                    blockObj.notifyAll()
                }
            }

            // On failure the flag is set without a result, so the caller gets null.
            override fun onFailed(code: Int, msg: String?) {
                Logger.e(TAG, "getChapterList failed. $code $msg", true)
                synchronized(blockObj) {
                    doneRef.element = true
                    blockObj.notifyAll()
                }
            }
        })
        synchronized(blockObj) {
            while (!doneRef.element) {
                blockObj.wait()
            }
        }
        // A list fetched here has already been saved by queryChapterList, so a later call with
        // isCache set is served from the cache.
        Logger.i(TAG, "getChapterList from Cloud. ${chapterListRef.element?.size}", true)
        return chapterListRef.element
    }

    /**
     * Deletes several marks in one request, by the ids in markList. Both outcomes are passed
     * straight to the listener.
     */
    override fun removeBookShelf(markList: List<Long>, listener: CommonCallback<Any?>?) {
        val param = DeleteMarkRequestParam()
        param.markIdList = markList
        val deleteMarkTask =
            DeleteMarkTask(param, DeleteMarkTaskListener(object : CommonCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    listener?.onSuccess(result)
                }

                override fun onFailed(code: Int, msg: String?) {
                    listener?.onFailed(code, msg)
                }
            }))
        ReaderTaskHandler.getInstance().addTask(deleteMarkTask)
    }

    /**
     * Reads back the book id most recently stored through ContentKVConfig.setLastReadOrTtsBookId.
     */
    fun getLastReadBookId(): String? {
        return ContentKVConfig.getLastReadOrTtsBookId()
    }

    /**
     * Updates the autoPay flag on a book's online tag, which isBookPurchased reads. A null id or a
     * book with no tag changes nothing and posts no event.
     */
    override fun updateAutoBuy(cbid: Long?, autoBuy: Boolean, callback: Boolean) {
        if (null != cbid) {
            val onlineTag = OnlineTagHandle.getInstance().getTag(cbid.toString())
            onlineTag?.run {
                val autoBuyInfo = AutoBuyInfo(cbid.toString(), autoBuy)
                // When callback is set, observers of xx_auto_pay_event get the book id and the new
                // flag. The event is posted before the tag is saved.
                if (callback) {
                    LiveDataBus.getInstance().with("xx_auto_pay_event")
                        .postValue(autoBuyInfo)
                }
                autoPay = autoBuy
                OnlineTagHandle.getInstance().saveTag(this)
            }
        }
    }

    /**
     * The book id, source and deduct values are set directly on the fragment's fields before it is
     * added. The fragment is committed even if the activity's state is already saved.
     */
    override fun showCouponDialog(fm: FragmentManager, cbid: String, source: Int, deduct: Int?) {
        val couponDialog =  CouponFreeBalanceFragment()
        couponDialog.mCbid = cbid
        couponDialog.mSource = source
        couponDialog.mDeduct = deduct
        fm.beginTransaction()
            .add(couponDialog, "CouponFreeBalanceFragment")
            .commitAllowingStateLoss()
    }

    /**
     * Shows the enjoy-card exchange sheet once its data has loaded. A null activity or an empty
     * cbid only logs, and the block is never called.
     */
    override fun showConfirmDialog(
        activity: FragmentActivity?,
        cbid: String?,
        ccid: String?,
        block: ((Boolean) -> Unit)?
    ) {
        if(activity==null||TextUtils.isEmpty(cbid)){
            Logger.e(TAG,"[showEnjoyCardExchange] failed.",true)
            return
        }
        var sheetEnjoyCardExchange = EnjoyCardExchangeSheet.newInstance()
        block?.run {
            sheetEnjoyCardExchange.setExchangeCallback(this)
        }
        sheetEnjoyCardExchange.showAfterLoading(activity,cbid,ccid)
    }

    /**
     * Creates a download-state observer bound to the given activity.
     */
    override fun openPurchaseCenter(activity: ComponentActivity?) {
        XXBatDownLoadToastHandle().observeDownloadState(activity)
    }

    /**
     * Shows an auto-buy notice unless the context is a finishing activity. The title depends on
     * whether auto-buy was just switched on. The body text comes from cloud config, with a
     * built-in text used when that value is empty.
     */
    override fun setAutoDownload(context: Context?, open: Boolean) {
        context?.run {
            if ((context as? Activity)?.isFinishing == true) {
                return@run
            }
            val title = if (open) "自动购买已开启" else "关于自动购买"
            val content = CloudSwitchConfig.getAutoBuyTipsValue().let {
                if (TextUtils.isEmpty(it)) {
                    "自动购买已开启时，会自动购买当前章和下一章，同时会自动使用当前可用的优惠（如折扣、赠币、优惠券等）。\n" +
                            "为了支持作者以及正版阅读，48小时内更新的章节暂不支持赠币订阅。 "
                } else {
                    it
                }
            }
            val dialog = CommonDialog.Builder(this)
                .setMainTitle(title)
                .setContent(content)
                .setPositiveButton("我知道了", null)
                .setAfterShow { }
                .build()
            // Exceptions from show, for example when the window is no longer valid, are printed
            // instead of reaching the caller.
            try {
                dialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Log tag used by every Logger call in this object.
     */
    private const val TAG = "ContentServiceImpl"
}
