/*
 * Reduces a request's JSON reply to success or failure for the wrapped listener, keyed on the
 * "code" field, with -1 standing for a connection error.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.PostPraiseListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

class ReplyPraiseTaskListener(listener: PostPraiseListener) : ReaderJSONNetTaskListener {

    private val listener: PostPraiseListener = listener

    override fun onConnectionError(t: ReaderProtocolTask, e: Exception) {
        listener.onFailed(-1, e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask, str: String, l: Long) {
        val jsonObject = JSONObject(str)
        val code = jsonObject.optInt("code")
        // msg is read before the branch but only used when code is non-zero.
        val msg = jsonObject.optString("msg")
        if (code == 0) {// 点赞成功
            listener.onSuccess()
        } else {
            listener.onFailed(code, msg)
        }
    }

}
