/*
 * Reports whether a mark deletion succeeded and passes a placeholder Any() on code 0. Every
 * failure, including a server rejection, arrives as -1 with the same generic message.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

class DeleteMarkTaskListener(private val callback: CommonCallback<Any?>?) : ReaderJSONNetTaskListener {
    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(task: ReaderProtocolTask?, jsonStr: String, extra: Long) {
        if (TextUtils.isEmpty(jsonStr)) {
            callback?.onFailed(-1, "json parse exception.")
            return
        }
        val jsonObject = JSONObject(jsonStr)
        // A missing code defaults to -1. For example, {"code":7} and {} both produce onFailed(-1,
        // "json parse exception.").
        val code = jsonObject.optInt("code", -1)
        if (code == 0) {
            callback?.onSuccess(Any())
        } else {
            callback?.onFailed(-1, "json parse exception.")
        }
    }
}
