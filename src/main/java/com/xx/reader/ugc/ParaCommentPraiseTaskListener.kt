/*
 * Forwards a request's result to the wrapped listener, choosing the callback from the reply's
 * numeric code and passing the server's msg along on failure.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.ParaPraiseListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

/**
 * 段评点赞任务
 */
class ParaCommentPraiseTaskListener(listener: ParaPraiseListener) : ReaderJSONNetTaskListener {

    private val listener = listener

    override fun onConnectionError(t: ReaderProtocolTask, e: Exception) {
        // 点赞失败回调
        listener.onFailed(-1, e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask, str: String, l: Long) {
        val jsonObject = JSONObject(str)
        val code = jsonObject.optInt("code") // 非 0 为错误，0为正确
        val msg = jsonObject.optString("msg")
        if (code == 0) { // 点赞成功
            listener.onSuccess()
        } else {
            listener.onFailed(code, msg)
        }
    }

}
