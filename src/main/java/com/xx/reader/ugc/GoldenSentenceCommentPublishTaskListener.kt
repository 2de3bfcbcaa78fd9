/*
 * Maps the outcome of one network request onto the wrapped listener: a transport exception or a
 * reply whose code is non-zero goes to onFailed, and code 0 goes to onSuccess.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.GoldenSentenceCommentPublishListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

class GoldenSentenceCommentPublishTaskListener(listener: GoldenSentenceCommentPublishListener) : ReaderJSONNetTaskListener{

    private val listener: GoldenSentenceCommentPublishListener = listener

    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        // The code -1 marks a transport failure; a null exception gives the message "null".
        listener.onFailed(-1, e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, l: Long) {
        val jsonObject = JSONObject(str)
        val code = jsonObject.optInt("code")
        val msg = jsonObject.optString("msg")
        if (code == 0) {// 发表回复成功
            listener.onSuccess()
        } else {
            listener.onFailed(code, msg)
        }
    }

}
