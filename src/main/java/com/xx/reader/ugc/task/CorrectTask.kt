/*
 * Sends a text correction for one paragraph of a chapter to the server. The constructor sets the
 * endpoint. The overridden getRequestContent, getContentType and getRequestMethod supply the
 * request as a JSON body sent by POST. The base task reports the reply to the listener given at
 * construction.
 */
package com.xx.reader.ugc.task

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import org.json.JSONObject

class CorrectTask(
    val cbid: String?,
     val ccid: String?,
    val paraOffset: Int,
    val correctType: Int,
    val originWords: String,
    val originIndex: Int,
    val correctWords: String,
    val paraContent: String,
    val listener: ReaderJSONNetTaskListener
) : ReaderProtocolJSONTask(listener) {

    init {
        mUrl = ServerUrl.ReadPage.correctUrl
    }

    override fun getRequestContent(): String {
        val json = JSONObject()
        try {
            // JSONObject.put with a null value removes the key, so a null cbid or ccid is left out
            // of the body rather than sent as null.
            json.put("cbid", cbid)
            json.put("ccid", ccid)
            json.put("paraOffset", paraOffset)
            json.put("correctType", correctType)
            json.put("originWords", originWords)
            json.put("originIndex", originIndex)
            json.put("correctWords", correctWords)
            json.put("paraContent", paraContent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return json.toString()
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }

}
