/*
 * Handles the cloud response for a single book's info. A connection error, an empty body, a failed
 * parse, or a non-zero code goes to onFailed with -1. On success it fills in the local folder path
 * and the UTF-8 encoding on the BookInfo, stores it through ContentServiceImpl.saveBookInfo under
 * the constructor's bookId, and passes the same object to onSuccess.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookInfo
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class CloudBookInfoTask(
    private val callback: CommonCallback<BookInfo>?,
    private val bookId: Long?
) : ReaderJSONNetTaskListener {

    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(
        task: ReaderProtocolTask?,
        result: String?,
        size: Long
    ) {
        val jsonStr = result
        if (TextUtils.isEmpty(jsonStr)) {
            callback?.onFailed(-1, "json parse exception.")
            return
        }

        val type = BookInfoNetResultTypeToken().type
        var netResult: NetResult<BookInfo>? = null
        try {
            netResult = Gson().fromJson(jsonStr, type)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.e(
                "ContentServiceImpl",
                "NetResult<BookInfo> from json failed. " + ex.message,
                true
            )
        }

        // A non-zero server code and a parse failure are reported the same way: -1 with the same
        // message.
        if (netResult == null || netResult.code != 0) {
            callback?.onFailed(-1, "json parse exception.")
        } else {
            // The folder comes from the id in the response. The later save is keyed by the
            // constructor's bookId, so the two ids are assumed to match.
            netResult.data?.path = BookFileParser
                .getBookFolder(netResult.data?.id?.toString())
            netResult.data?.encodingStr = "UTF-8"

            // Save runs after path and encodingStr are set, so the stored info already carries
            // them.
            ContentServiceImpl.saveBookInfo(bookId, netResult.data)

            // The callback gets the same object that was saved, with the added path and encoding.
            callback?.onSuccess(netResult.data)
        }
    }

}
