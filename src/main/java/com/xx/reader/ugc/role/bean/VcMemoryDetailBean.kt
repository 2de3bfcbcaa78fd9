/*
 * Holds one memory detail record as plain mutable data: title, visibility, creator, like state,
 * the chat messages it holds and the characters involved. Callers build it through the constructor
 * and then read or set its properties directly. The outer class and Character implement
 * Serializable.
 */
package com.xx.reader.ugc.role.bean

import com.xx.reader.common.IgnoreProguard
import java.io.Serializable
import java.util.ArrayList

/**
 * Every property accepts null except avatarUrl, so a caller must always supply an avatar URL.
 */
class VcMemoryDetailBean(
    var title: String?,
    var createYourSelf: Boolean?,
    var qurl: String?,
    var visibleType: Int?,
    var userName: String?,
    var avatarUrl: String,
    var likeFlag: String?,
    var likeCount: Int?,
    var createTime: String?,
    var characterName: String?,
    var allowShare: Int?,
    var chatList: ArrayList<VcChatContent>?,
    var chatType: Int?,
    var characterList: ArrayList<Character>?
) :
    IgnoreProguard(), Serializable {

    /**
     * One character tied to the memory, with its ID, name and avatar.
     */
    class Character(
        var characterId: String?,
        var name: String?,
        var avatar: String?
    ) :
        IgnoreProguard(), Serializable

    /**
     * One chat message: its text, sender details, send time and the vest and pass fields.
     */
    class VcChatContent(
        var text: String?,
        var senderType: Int?,
        var senderUserId: String?,
        var senderUserName: String?,
        var msgSendTime: String?,
        var vestName: String?,
        var avatar: String?,
        var passVestName: String?,
        var passAvatar: String?
    ) :
        IgnoreProguard()
}
