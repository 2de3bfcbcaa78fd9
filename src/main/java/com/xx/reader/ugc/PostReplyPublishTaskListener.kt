/*
 * Turns a publish request's reply into one callback: code 0 calls onSuccess, other codes call
 * onFailed with the code and msg, and a transport exception calls onFailed with -1.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.PostCommentPublishListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

class PostReplyPublishTaskListener (listener: PostCommentPublishListener) : ReaderJSONNetTaskListener {

    private val listener = listener

    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        listener.onFailed(-1, e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, l: Long) {
        val jsonObject = JSONObject(str)
        val code = jsonObject.optInt("code")
        // optString yields an empty string when "msg" is missing.
        val msg = jsonObject.optString("msg")
        if (code == 0) {// 发表回复成功
            listener.onSuccess()
        } else {
            listener.onFailed(code, msg)
        }
    }

}
