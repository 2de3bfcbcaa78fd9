/*
 * Reports the server's answer to a bookmark deletion to the optional callback. It reads only code
 * and msg with org.json, because no response payload is used.
 */
package com.xx.reader.bookreader

import android.text.TextUtils
import com.qq.reader.component.logger.Logger
import com.xx.reader.api.listener.CommonCallback
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

/**
 * 删除书签的回调协议
 *
 */
class DeleteBookMarkTaskListener(private val callback: CommonCallback<Any?>?) : ReaderJSONNetTaskListener {
    override fun onConnectionError(task: ReaderProtocolTask?, e: Exception?) {
        Logger.e("ContentServiceImpl", "ContentServiceImpl.deleteBookMark()-> onConnectionError():e=${e?.message}", true)
        callback?.onFailed(-1, "connection exception.")
    }

    override fun onConnectionRecieveData(task: ReaderProtocolTask?, str: String, extra: Long) {
        if (TextUtils.isEmpty(str)) {
            Logger.e("ContentServiceImpl", "ContentServiceImpl.deleteBookMark()-> 返回结果为null", true)
            callback?.onFailed(-1, "json parse exception.")
            return
        }
        val json = JSONObject(str)
        // A missing code defaults to -1, so a body without one counts as failure and is reported
        // as onFailed(-1, msg).
        val errorCode = json.optInt("code", -1)
        val msg = json.optString("msg")
        if (errorCode == 0) {
            Logger.e("ContentServiceImpl", "ContentServiceImpl.deleteBookMark()-> 删除书签成功", true)
            // The Any() instance carries no data; it only signals that the deletion succeeded.
            callback?.onSuccess(Any())
        } else {
            Logger.e("ContentServiceImpl", "ContentServiceImpl.deleteBookMark()-> 删除书签失败:code=$errorCode,msg=$msg", true)
            // Unlike the connection-error path, the server's own code and message reach the caller
            // unchanged.
            callback?.onFailed(errorCode, msg)
        }
    }
}
