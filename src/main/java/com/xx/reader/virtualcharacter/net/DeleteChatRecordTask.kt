/*
 * Deletes chat messages in one room by POSTing a JSON body with the room ID and the list of
 * message sequence numbers to the delete endpoint.
 */
package com.xx.reader.virtualcharacter.net

import com.qq.reader.component.logger.Logger
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 删除聊天消息
 */
open class DeleteChatRecordTask(
    val roomId: String,
    val msgSeqs: List<Long>,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    private val TAG = "DeleteChatRecordTask"

    init {
        this.mUrl = VCServerUrl.delChatMsgUrl
    }

    /**
     * The body is rebuilt from the constructor values on every call and logged before being
     * returned.
     */
    override fun getRequestContent(): String {
        val map = HashMap<String, Any>()
        map["roomId"] = roomId
        map["msgSeqs"] = msgSeqs
        val jsonStr = map.toJson()
        Logger.i(TAG, "requestContent = $jsonStr")
        return jsonStr
    }

    override fun getContentType(): String {
        return "application/json"
    }

    override fun getRequestMethod(): String {
        return "POST"
    }
}
