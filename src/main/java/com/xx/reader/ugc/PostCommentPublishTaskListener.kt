/*
 * Relays a publish request's result: code 0 in the JSON reply calls onSuccess, any other code
 * calls onFailed with that code and msg, and transport errors use -1.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.PostCommentPublishListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

class PostCommentPublishTaskListener(listener: PostCommentPublishListener) : ReaderJSONNetTaskListener {

    private val listener = listener

    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        listener.onFailed(-1, e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, l: Long) {
        // Throws on a body that is not a JSON object, before any callback runs.
        val jsonObject = JSONObject(str)
        val code = jsonObject.optInt("code")
        val msg = jsonObject.optString("msg")
        if (code == 0) {// 回复发表成功
            listener.onSuccess()
        } else {
            listener.onFailed(code, msg)
        }
    }
}
