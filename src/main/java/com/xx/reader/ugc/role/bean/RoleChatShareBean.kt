/*
 * Plain serializable holder for the data needed to share a chat with a book role: ids, messages,
 * role and character lists, a share link and a chat type.
 */
package com.xx.reader.ugc.role.bean

import com.xx.reader.virtualcharacter.bean.SingleMemoryBean
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import com.xx.reader.virtualcharacter.bean.XxChatRole

import java.io.Serializable

/**
 * Only chatType must be given a non-null value; isVirtualChat defaults to true when omitted.
 */
class RoleChatShareBean(
    var bookId: String?,
    var roleId: String?,
    var messages: MutableList<SingleMemoryBean>?,
    var roleList: List<XxChatRole>?,
    val shareQurl: String?,
    var characterName: String?,
    var characterId: String?,
    var isVirtualChat: Boolean? = true,
    var xxCharacterList: List<XxChatCharacterBean>?,
    var chatType: Int,
): Serializable {
}
