/*
 * Hides one room from the recent-chat list by POSTing a JSON object that holds only its room ID to
 * the discovery hide endpoint.
 */
package com.xx.reader.virtualcharacter.net

import com.qq.reader.component.logger.Logger
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask
import org.json.JSONObject

/**
 *功能：隐藏最近聊天
 */
open class HideRecentChatTask (
    val roomId: String,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    private val TAG = "HideRecentChatTask"

    init {
        this.mUrl = VCServerUrl.Discovery.hideRoomUrl
    }

    /**
     * The body is built with org.json's JSONObject, so roomId "r1" gives {"roomId":"r1"}; the
     * string is logged before it is returned.
     */
    override fun getRequestContent(): String {
        val dataJson = JSONObject()
        dataJson.put("roomId", roomId)
        val jsonStr = dataJson.toString()
        Logger.i(TAG, "requestContent = $jsonStr")
        return jsonStr
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String? {
        return "POST"
    }
}
