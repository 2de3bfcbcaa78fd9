/*
 * Turns the response of a mark-list request into a call on an optional CommonCallback. A
 * connection error, an empty body, a Gson failure, or a non-zero envelope code each gives onFailed
 * with -1 and a fixed message. Code 0 passes the envelope's data to onSuccess.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.MarkResponse
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class MarkListTask(private val callback: CommonCallback<MarkResponse>?) : ReaderJSONNetTaskListener {

    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(
        task: ReaderProtocolTask?,
        result: String?,
        size: Long
    ) {
        val jsonStr = result
        // TextUtils.isEmpty catches both null and "" before the body is parsed.
        if (TextUtils.isEmpty(jsonStr)) {
            callback?.onFailed(-1, "json parse exception.")
            return
        }

        // A named TypeToken subclass keeps MarkResponse inside NetResult, so the data field is not
        // parsed as a plain map.
        val type = MarkListNetResultTypeToken().type
        var netResult: NetResult<MarkResponse>? = null
        try {
            netResult = Gson().fromJson<NetResult<MarkResponse>>(jsonStr, type)
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
            Logger.e(
                "ContentServiceImpl",
                "NetResult<MarkResponse> from json failed. " + ex.message,
                true
            )
        }
        // A parse error leaves netResult null, which is handled by the same branch as a non-zero
        // code.
        if (netResult == null || netResult.code != 0) {
            callback?.onFailed(-1, "json parse exception.")
        } else {
            callback?.onSuccess(netResult.data)
        }
    }
}
