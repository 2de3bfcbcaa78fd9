/*
 * Carries a shared AI chat: the character name and id, the share qurl and the messages. It also
 * holds from, chatType and a character list for group chats, which groupChat tells apart.
 */
package com.xx.reader.ugc.role.bean

import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import java.io.Serializable

/**
 * chatType 用于群聊区分
 */
class VcChatShareBean(
    var virtualCharacterName: String?,//AI会话，咖集人设名称
    var messages: List<VcMessage>?, //AI会话消息体
    val shareQurl: String?,//分享的qurl
    var characterId: String?,//AI会话，人设ID

    //--------------群聊需要用到的参数----------------------
    var from: String,
    var chatType: Int,
    var xxCharacterList: List<XxChatCharacterBean>?
): Serializable {
    fun groupChat(): Boolean {
        // Only chatType 4 or 1 counts as a group chat; for example, 2 returns false.
        return this.chatType == 4 || this.chatType == 1
    }
    /**
     * isSelf is nullable, so callers must handle null as well as true and false.
     */
    class VcMessage(
        var isSelf: Boolean?,
        var faceUrl: String?,
        var maskUserName: String?,
        var selectText: String?
    ): Serializable
}
