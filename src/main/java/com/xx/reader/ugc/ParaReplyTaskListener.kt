/*
 * Parses the reply to a post request: on code 0 the "data" field is decoded with Gson into a
 * ReplyModel and handed to onSuccess, while any other code or a connection error sends onFailed
 * only a message string.
 */
package com.xx.reader.ugc

import com.google.gson.Gson
import com.xx.reader.api.bean.ReplyModel
import com.xx.reader.api.listener.ParaReplyListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

/**
 * 回复段评任务监听
 */
class ParaReplyTaskListener(listener: ParaReplyListener) : ReaderJSONNetTaskListener {

    private val listener: ParaReplyListener = listener

    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        listener.onFailed(e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String?, l: Long) {
        val jsonObject = JSONObject(str)
        val code = jsonObject.optInt("code")
        // Read as raw JSON text so Gson can map it; an absent field yields an empty string.
        val data = jsonObject.optString("data")
        if (code == 0) {
            // 回复成功
            val gson = Gson()
            val replyModel = gson.fromJson(data, ReplyModel::class.java)
            listener.onSuccess(replyModel)
        } else {
            listener.onFailed("")
        }

    }
}
