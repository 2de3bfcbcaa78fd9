/*
 * Turns the response of a bookmark-list request into a call on an optional CommonCallback. A
 * connection error, an empty body, JSON that Gson rejects, and an envelope whose code is not 0
 * each end in onFailed with code -1. Only code 0 passes the envelope's data to onSuccess.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.BookMarkResponse
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class BookMarkListTask(private val callback: CommonCallback<BookMarkResponse>?) :
    ReaderJSONNetTaskListener {
    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(
        task: ReaderProtocolTask?,
        result: String?,
        size: Long
    ) {
        val jsonStr = result
        // TextUtils.isEmpty is true for both null and "", so neither one reaches Gson.
        if (TextUtils.isEmpty(jsonStr)) {
            callback?.onFailed(-1, "json parse exception.")
            return
        }

        // The anonymous TypeToken subclass keeps the generic argument, so Gson builds
        // BookMarkResponse objects instead of plain maps.
        val type = object : TypeToken<NetResult<BookMarkResponse>>() {}.type
        var netResult: NetResult<BookMarkResponse>? = null
        try {
            netResult = Gson().fromJson<NetResult<BookMarkResponse>>(jsonStr, type)
        } catch (ex: Exception) {
            ex.printStackTrace()
            Logger.e(
                "ContentServiceImpl",
                "NetResult<BookMarkResponse> from json failed. " + ex.message,
                true
            )
        }

        // The server's own code is dropped here: a response with code 3, for example, is still
        // reported as -1 with the parse message.
        if (netResult == null || netResult.code != 0) {
            callback?.onFailed(-1, "json parse exception.")
        } else {
            callback?.onSuccess(netResult.data)
        }
    }
}
