/*
 * Reports a praise request's result to a PostPraiseListener. It reads the JSON code and msg
 * fields: code 0 means success, and any other code is passed to onFailed with the message.
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.PostPraiseListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

class CommentPraiseTaskListener(private val listener: PostPraiseListener) : ReaderJSONNetTaskListener {

    /**
     * A connection error always reports -1 with the exception text.
     */
    override fun onConnectionError(tTask: ReaderProtocolTask, exception: Exception) {
        listener.onFailed(-1, exception.toString())
    }

    override fun onConnectionRecieveData(tTask: ReaderProtocolTask, response: String, fileSize: Long) {
        // JSONObject throws JSONException if the body is not a JSON object, and this listener does
        // not catch it.
        val json = JSONObject(response)
        // A missing or non-numeric code reads as 0 and so counts as success.
        val statusCode = json.optInt("code")
        val msg = json.optString("msg")
        if (statusCode == 0) {
            listener.onSuccess()
        } else {
            listener.onFailed(statusCode, msg)
        }
    }
}
