/*
 * Holds one saved chat memory, with its messages, likes, owner and characters, as a Serializable
 * record, and turns its room and character details into a JSON string.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable
import org.json.JSONObject

data class Memory(
    var memoryBookId: String? = null,
    var characterId: String? = null,
    var tittle: String? = null,
    var msgCount: Int,
    var msgList: List<Message>? = null,
    var likeCount: Int,
    var selfLike: Int,
    var createTime: String? = null,
    var owner: Owner? = null,
    var qurl: String? = null,
    var characterList: List<Character>? = null,
    var originRoomId: String?= null,
    var chatType: Int =0)
    : Serializable{

    data class Message(
        var text: String? = null,
        var senderType: Int,
        var senderUserId: String? = null,
        var senderUserName: String? = null,
        var msgSendTime: String? = null)
        : Serializable

/**
 * Joins character ids with commas, so two characters give "id1,id2"; a null character list, room
 * id or memory id drops that key, since JSONObject.put with null removes it.
 */
fun getX5String():String{
    val json = JSONObject()
    json.put("character_id", characterList?.joinToString(",") { it.characterId.toString() })
    json.put("room_id", originRoomId)
    json.put("chat_type", chatType)
    json.put("memory_id", memoryBookId)
    return json.toString()

}
}
