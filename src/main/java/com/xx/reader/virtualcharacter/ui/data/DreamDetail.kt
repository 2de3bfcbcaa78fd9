/*
 * Serializable detail record holding characters, chat messages, like, visibility and sharing
 * state; its two derived checks read chatType and characterList.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class DreamDetail : Serializable {
    var characterId: String? = null
    var title: String? = null
    var shareUrl: String? = null
    var reportUrl: String? = null
    var characterList: List<CharacterModel>? = null
    var chatList: List<ChatModel>? = null
    var chatType: Int = 0
    var characterName: String? = null
    var qurl: String? = null
    var likeFlag: Boolean = false
    var likeCount: Int = 0
    var visibleType: Int = 0
    var characterVisibleType: Int = 0
    var isTop: Int = 0
    var allowShare: Int = 1 //可分享|不可分享
    var notAllowShareReason: String? = null // 不可分享的原因提示
    var avatar: String? = null
    var userName: String? = null
    var loginCheck: Boolean = false
    var createYourself: Boolean = false  //可创作|不可创作
    var hideShare: Boolean = false
    var publicSwitch: Boolean = false
    var createTime: String? = null

    /**
     * Only chatType 1 counts as a group chat, so the default 0 does not.
     */
    val isGroupChat: Boolean
        get() = chatType == 1

    /**
     * Returns true when any character has characterCreateYourSelf equal to 1; a null or empty list
     * gives false.
     */
    fun hasSelfCreatedCharacter(): Boolean {
        return characterList?.firstOrNull {
            it.characterCreateYourSelf == 1
        } != null
    }
}
