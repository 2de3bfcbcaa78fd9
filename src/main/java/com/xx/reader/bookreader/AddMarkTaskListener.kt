/*
 * Maps the result of the add-mark network task onto the optional CommonCallback. It follows the
 * same flow as the bookmark listener but logs only parse exceptions. A connection error, an empty
 * body, or an unparseable or null result fails with -1. A nonzero code fails with the server code
 * and message.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.google.gson.Gson
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.bean.AddMarkResponse
import com.xx.reader.api.bean.NetResult
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask

class AddMarkTaskListener(private val callback: CommonCallback<AddMarkResponse>?) : ReaderJSONNetTaskListener {
    /**
     * The exception is neither logged nor passed on; callers only see -1.
     */
    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(task: ReaderProtocolTask?, jsonStr: String?, extra: Long) {
        if (TextUtils.isEmpty(jsonStr)) {
            callback?.onFailed(-1, "json parse exception.")
            return
        }
        val type = AddMarkResponseType().type
        val netResult: NetResult<AddMarkResponse>? = try {
            Gson().fromJson(jsonStr, type)
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e("ContentServiceImpl", "NetResult<AddMarkResponse> from json failed. ${e.message}", true)
            null
        }

        // Example: {"code":0,"data":{...}} reaches onSuccess, and {"code":3,"msg":"x"} gives
        // onFailed(3, "x").
        if (netResult == null) {
            callback?.onFailed(-1, "json parse exception.")
        } else if (netResult.code != 0) {
            callback?.onFailed(netResult.code, netResult.msg ?: "json parse exception.")
        } else {
            callback?.onSuccess(netResult.data)
        }
    }
}
