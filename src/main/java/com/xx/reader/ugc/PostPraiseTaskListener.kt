/*
 * Translates a request's JSON reply into one listener call: code 0 means onSuccess, any other code
 * means onFailed with code and msg, and a connection error means onFailed with -1.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.PostPraiseListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

/**
 * 帖子点赞任务
 */
class PostPraiseTaskListener(listener: PostPraiseListener) : ReaderJSONNetTaskListener {

    private val listener: PostPraiseListener = listener;

    override fun onConnectionError(t: ReaderProtocolTask, e: Exception) {
        listener.onFailed(-1, e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask, str: String, l: Long) {
        val jsonObject = JSONObject(str)
        // An absent "code" reads as 0, which is treated as success.
        val code = jsonObject.optInt("code")
        val msg = jsonObject.optString("msg")
        if (code == 0) { // 点赞成功
            listener.onSuccess()
        } else {
            listener.onFailed(code, msg)
        }
    }

}
