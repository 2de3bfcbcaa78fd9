/*
 * Feeds the reply of a send request to the wrapped listener: the JSON body's code decides between
 * onSuccess and onFailed, and connection errors fail with code -1.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.ParaPostListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

/**
 * 段评发送任务
 */
class ParaCommentPostTaskListener(listener: ParaPostListener) : ReaderJSONNetTaskListener {

    private val listener = listener;

    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        listener.onFailed(-1, e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, l: Long) {
        val jsonObject = JSONObject(str)
        val code = jsonObject.optInt("code")
        // optString gives an empty message when the reply has no "msg" field.
        val msg = jsonObject.optString("msg")
        if (code == 0) {
            // 发送成功
            listener.onSuccess()
        } else {
            listener.onFailed(code, msg)
        }
    }
}
