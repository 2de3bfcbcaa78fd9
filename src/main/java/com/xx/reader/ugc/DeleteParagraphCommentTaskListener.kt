/*
 * Reports a paragraph comment delete request's result to a ParaDeleteListener. It reads the JSON
 * code and msg fields: code 0 calls onSuccess, and any other code, for example 7, calls
 * onFailed(7, msg).
 */
package com.xx.reader.ugc

import com.xx.reader.api.listener.ParaDeleteListener
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolTask
import org.json.JSONObject

internal class DeleteParagraphCommentTaskListener(private val listener: ParaDeleteListener) : ReaderJSONNetTaskListener {

    /**
     * Connection errors always report -1 with the exception text, which is "null" for a null
     * exception.
     */
    override fun onConnectionError(readerProtocolTask: ReaderProtocolTask?, exception: Exception?) {
        listener.onFailed(-1, exception.toString())
    }

    override fun onConnectionRecieveData(readerProtocolTask: ReaderProtocolTask?, response: String?, fileSize: Long) {
        // JSONObject throws JSONException on a null or non-object body, and this method does not
        // catch it.
        val json = JSONObject(response)
        // optInt gives 0 when code is absent, so such a body counts as success.
        val statusCode = json.optInt("code")
        val msg = json.optString("msg")
        if (statusCode == 0) {
            listener.onSuccess()
        } else {
            listener.onFailed(statusCode, msg)
        }
    }
}
