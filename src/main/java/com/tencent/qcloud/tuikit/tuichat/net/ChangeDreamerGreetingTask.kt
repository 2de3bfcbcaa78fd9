/*
 * Network task that turns a room's character greeting on or off by POSTing a JSON body to the
 * greeting-status URL. The overrides give the ReaderProtocolJSONTask base its method, body and
 * content type.
 */
package com.tencent.qcloud.tuikit.tuichat.net

import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

import org.json.JSONObject

/**
 * 打开关闭角色开场白
 */
open class ChangeDreamerGreetingTask(val roomId:String, val open: Boolean, listener: ReaderJSONNetTaskListener?): ReaderProtocolJSONTask(listener) {
    init {
        mUrl = ChatServerUrl.CHAT_SET_DREAMER_GREETING_STATUS
    }

    override fun getRequestMethod(): String? {
        return "POST"
    }
    override fun getRequestContent(): String {
        val dataJson = JSONObject()
        dataJson.put("roomId", roomId)
        // For example, roomId r1 with open false gives {"roomId":"r1","on":false}.
        dataJson.put("on", open)
        return dataJson.toString()
    }
    override fun getContentType(): String {
        return "application/json"
    }
}
