/*
 * Downloads the content of a set of chapters of one book. It POSTs a JSON request to the chapter
 * download endpoint and hands the response stream to XXReadOnline.xxReadTar. The constructors
 * store the book id, listener and chapter ids. run builds the body through request, which reads
 * ccidListContent, and sends it with the runtime's shared headers. Outcomes from the parser, and
 * any throwable along the way, reach the listener through notifySuccess and notifyError.
 */
package com.xx.reader.bookdownload.task

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookAuthResult
import com.xx.reader.api.bean.ChapterAuthResult
import com.xx.reader.appconfig.ServerUrl
import com.xx.reader.bookdownload.protocol.XXReadOnline
import com.xx.reader.bookreader.BookFileParser
import com.qq.reader.common.utils.ReaderFileUtils
import com.ixlefen.baseutil.YWFileUtil
import com.ixlefen.component.businesstask.ReaderNetTaskRuntime
import com.ixlefen.component.businesstask.ordinal.ReaderEncodingMap
import com.ixlefen.component.task.ordinal.ReaderNetTask
import com.ixlefen.fock.Fock
import com.ixlefen.networking.http.Http
import java.io.File
import java.io.InputStream
import java.io.UnsupportedEncodingException
import okhttp3.Interceptor
import org.json.JSONObject

// 在线拉取 txt 书籍下载流程
class XXOnlineChapterTxtDownloadTask : ReaderNetTask {
    /**
     * Chapter ids to fetch; filled only by setToXXDownloadChapters, and this same list instance is
     * handed to the listener.
     */
    private val mDownloadXXChapters: MutableList<Long> = ArrayList()
    /**
     * Holds the last JSON body built by request.
     */
    private var mRequest = ""
    /**
     * Batch mode forces auto to 0 and adds type 1 to the request body.
     */
    private var mBatDownload = false
    private var mIsAutoBuy = false
    var mBookId: String? = null
    var mListener: XXOnlineChapterDownLoadListener? = null
    var usid: String? = null

    private val autoConfig : Boolean
    get() = mIsAutoBuy

    /**
     * Serialises cbid, the comma-joined ccids, auto and the current user key; a put that throws is
     * only printed, so the string may lack the later fields.
     */
    private val ccidListContent: String
        get() {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("cbid", mBookId)
                jsonObject.put("ccids", toCcidString(mDownloadXXChapters))
                if (mBatDownload) {
                    jsonObject.put("auto", 0)
                    jsonObject.put("type", 1)
                } else {
                    jsonObject.put("auto", if (payStatus) 1 else 0)
                }
                jsonObject.put("uk", Fock.currentUserKey())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger.d("XXPullChapter", "请求提构造 getCcidListContent jsonObject $jsonObject")
            return jsonObject.toString()
        }

    private val payStatus: Boolean
        get() = autoConfig

    /**
     * Rebuilds the body on every read and returns its UTF-8 bytes, or null when the charset is
     * rejected.
     */
    val request: ByteArray?
        get() {
            return try {
                mRequest = ccidListContent
                mRequest.toByteArray(charset("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                null
            }
        }

    private fun obtainHeaders(): HashMap<String, String> {
        val headMap = ReaderEncodingMap()
        ReaderNetTaskRuntime.getInstance().fillHeaders(headMap)
        return headMap
    }

    /**
     * A null list leaves the current ids untouched, so a task built with null keeps an empty list.
     */
    private fun setToXXDownloadChapters(downloadChapters: List<Long>?) {
        if (downloadChapters != null) {
            mDownloadXXChapters.clear()
            mDownloadXXChapters.addAll(downloadChapters)
        }
    }

    /**
     * Keeps only positive ids and drops the trailing comma, e.g. [12, 0, 35] gives "12,35"; null,
     * empty or all non-positive input gives an empty string.
     */
    private fun toCcidString(ccids: List<Long>?): String {
        if (ccids != null && ccids.isNotEmpty()) {
            val sbCcids = StringBuilder()
            val size = ccids.size
            for (i in 0 until size) {
                val ccid = ccids[i]
                if (ccid > 0) {
                    sbCcids.append(ccid)
                    sbCcids.append(",")
                }
            }
            if (sbCcids.isNotEmpty() && sbCcids[sbCcids.length - 1] == ',') {
                sbCcids.deleteCharAt(sbCcids.length - 1)
            }
            return sbCcids.toString()
        }
        return ""
    }

    /**
     * Leaves mIsAutoBuy false, so a non-batch request from this constructor sends auto 0.
     */
    constructor(
        bookId: String?,
        downloadChapters: List<Long>?,
        listener: XXOnlineChapterDownLoadListener?,
        batDownload: Boolean
    ) : super() {
        mBookId = bookId
        mListener = listener
        mBatDownload = batDownload
        setToXXDownloadChapters(downloadChapters)
    }

    constructor(
        bookId: String?,
        downloadChapters: List<Long>?,
        listener: XXOnlineChapterDownLoadListener?,
        isAutoBuy: Boolean,
        batDownload: Boolean
    ) : super() {
        mIsAutoBuy = isAutoBuy
        mBookId = bookId
        mListener = listener
        mBatDownload = batDownload
        setToXXDownloadChapters(downloadChapters)
    }

    fun notifySuccess(
        result: BookAuthResult?,
        chapterAuthResultList: List<ChapterAuthResult>?
    ) {
        mListener?.onSuccess(mBookId, mDownloadXXChapters, result, chapterAuthResultList, this)
    }

    fun notifyError(result: BookAuthResult, code: Int, msg: String) {
        mListener?.onError(mBookId, mDownloadXXChapters, result, code, msg, this)
    }

    override fun run() {
        super.run()
        var inputStream: InputStream? = null
        try {
            val requestUrl = ServerUrl.ReadPage.getChaptersDownloadUrl()
            Logger.i(TAG, "start : " + toCcidString(mDownloadXXChapters) + " url=  " + requestUrl, true)
            val list: MutableList<Interceptor> = ArrayList()
            val headers = obtainHeaders()
            val response =
                Http.sendRequest(requestUrl, request, "POST", headers, "application/json", list, null)
            // A null body throws here and is reported through the catch block as error 10003.
            val body = response.body!!
            inputStream = body.byteStream()
            // Ensures the book folder exists before the response is parsed.
            ReaderFileUtils.prepareDir(File(BookFileParser.getBookFolderWithSeparator(mBookId)))
            // Only the first chapter id is passed; an empty chapter list throws here and ends in
            // the catch block.
            XXReadOnline.xxReadTar(mDownloadXXChapters[0], mBookId, inputStream, object:XXReadOnline.IAuthResultCallBack{
                override fun onSuccess(
                    result: BookAuthResult?,
                    chapterAuthResultList: List<ChapterAuthResult>?
                ) {
                    Logger.i(TAG, "XXReadOnline.xxReadTar success.", true)
                    notifySuccess(result, chapterAuthResultList)
                }

                override fun onFailure(result: BookAuthResult?, code: Int, msg: String) {
                    Logger.i(TAG, "XXReadOnline.xxReadTar failed.", true)
                    // A failure without a result object does not reach the listener.
                    if (result != null) {
                        notifyError(result, code, msg)
                    }

                }
            })
        } catch (ex: Throwable) {
            Logger.e(TAG, "XXReadOnline.xxReadTar failed." + ex.stackTraceToString(), true)
            // Any throwable from the request, parsing or callbacks becomes error 10003 with a
            // result whose code is -1 and whose bookId is the numeric mBookId when set.
            val result = BookAuthResult()
            result.code = -1
            val bookId = mBookId
            if (bookId != null) {
                result.bookId = bookId.toLong()
            }
            notifyError(result, 10003, "read failed")
        } finally {
            // Closes the stream once xxReadTar returns, also when an exception was thrown.
            YWFileUtil.close(inputStream)
        }
    }

    companion object {
        private const val TAG = "XXPullChapter"
    }
}
