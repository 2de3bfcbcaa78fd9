/*
 * Handles a detail request's reply: when code is 0, the "data" field is decoded by Gson into a
 * PostDetailModel for onSuccess; otherwise onFailed gets the server msg, or the exception text on
 * a connection error.
 */
package com.xx.reader.ugc

import com.google.gson.Gson
import com.xx.reader.api.bean.PostDetailModel
import com.xx.reader.api.listener.PostDetailListListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

/**
 * 帖子详情任务
 */
class PostDetailTaskListener(listener: PostDetailListListener) : ReaderJSONNetTaskListener {

    private val listener = listener

    override fun onConnectionError(t: ReaderProtocolTask?, e: Exception?) {
        listener.onFailed(e.toString())
    }

    override fun onConnectionRecieveData(t: ReaderProtocolTask?, str: String, l: Long) {
        val jsonObject = JSONObject(str)
        if (jsonObject.optInt("code") == 0) {
            val data = jsonObject.optString("data")
            val gson = Gson()
            // A new Gson instance is made per reply, and decoding throws if "data" does not match
            // the model's shape.
            listener.onSuccess(gson.fromJson(data, PostDetailModel::class.java) )
        } else {
            val msg = jsonObject.optString("msg")
            listener.onFailed(msg)
        }
    }

}
