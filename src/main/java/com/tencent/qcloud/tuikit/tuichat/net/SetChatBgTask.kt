/*
 * Network task that sets a room's chat background by POSTing roomId and picType as JSON to the
 * set-background URL. It logs the body it sends.
 */
package com.tencent.qcloud.tuikit.tuichat.net

import com.qq.reader.component.logger.Logger
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

import org.json.JSONObject

open class SetChatBgTask(val roomId:String, var picType:Int, listener: ReaderJSONNetTaskListener?): ReaderProtocolJSONTask(listener) {
    private val TAG = "SetChatBgTask"
    init {
        mUrl = ChatServerUrl.CHAT_SET_BG
    }

    override fun getRequestMethod(): String? {
        return "POST"
    }

    override fun getRequestContent(): String {
        val dataJson = JSONObject()
        dataJson.put("roomId", roomId)
        // picType is a var and is read only here, so a value set before the body is built is the
        // one sent.
        dataJson.put("picType", picType)
        val content = dataJson.toString()
        Logger.i(TAG, "requestContent = $content")
        return content
    }

    override fun getContentType(): String {
        return "application/json"
    }

}
