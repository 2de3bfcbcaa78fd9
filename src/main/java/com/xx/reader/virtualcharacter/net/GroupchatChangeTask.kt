/*
 * Sends the room owner's chat-control decision: the constructor fixes the group-change endpoint,
 * and the base task POSTs a JSON body built from all five constructor values.
 */
package com.xx.reader.virtualcharacter.net

import com.qq.reader.component.logger.Logger
import com.xx.reader.virtualcharacter.bean.Choice
import com.ixlefen.baseutil.ext.toJson
import com.ixlefen.component.businesstask.ordinal.ReaderJSONNetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 群主控制聊天，是否可以插话等等
 *
 * @property roomId String // 房间id
 * @property msgSeq Long    // 消息id
 * @property isPrologue Boolean // 是否为续写前的开场白
 * @property characterId Long   // 为开场白时的人物id
 * @property choices List<Choice>   // 选项信息
 */
open class GroupchatChangeTask(
    val roomId: String,
    val msgSeq: Long,
    val isPrologue: Boolean,
    val characterId: Long,
    val choices: List<Choice>,
    listener: ReaderJSONNetTaskListener?
) : ReaderProtocolJSONTask(listener) {

    private val TAG = "GroupchatChangeTask"

    init {
        this.mUrl = VCServerUrl.groupChangeUrl
    }

    /**
     * Each of the five values is put into the map regardless of the others, so characterId and
     * choices are sent even when isPrologue is false, and an empty choices list is still included
     * under its key; the result is logged before it is returned.
     */
    override fun getRequestContent(): String {
        val map = HashMap<String, Any>()
        map["roomId"] = roomId
        map["msgSeq"] = msgSeq
        map["isPrologue"] = isPrologue
        map["characterId"] = characterId
        map["choices"] = choices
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
