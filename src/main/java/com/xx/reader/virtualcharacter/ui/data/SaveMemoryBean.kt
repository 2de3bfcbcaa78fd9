package com.xx.reader.virtualcharacter.ui.data

import com.xx.reader.virtualcharacter.bean.UploadMemoryBean
import com.xx.reader.virtualcharacter.bean.XxChatCharacterBean
import org.json.JSONObject

/** What the "save chat memory" dialog is opened with: the room, its characters and the messages picked. */
class SaveMemoryBean(
    var imRoomId: String?,
    var characters: MutableList<XxChatCharacterBean>?,
    var roomType: Int,
    var title: String?,
    var chatType: Int?,
    var messages: ArrayList<UploadMemoryBean.MemoryItem>?
) : java.io.Serializable {

    /** 1: the memory may be made public. */
    var authority: Int = 0

    /** True when a character of the room no longer exists (its status is 1). */
    fun hasDeletedCharacter(): Boolean {
        return characters?.any { it.status == 1 } == true
    }

    val x5String: String
        get() {
            val json = JSONObject()
            json.put("room_id", imRoomId)
            json.put("character_id", characters?.joinToString(",") { it.characterId ?: "" } ?: "")
            return json.toString()
        }
}
