package com.xx.reader.virtualcharacter.bean

/** A character in a chat room, as the room info lists it. */
data class XxChatCharacterBean(
    var characterId: String? = null,
    var characterName: String? = null,
    var characterAvatar: String? = null,
    var characterQurl: String? = null,
    var characterIntro: String? = null,
    var status: Int = 0
) : java.io.Serializable
