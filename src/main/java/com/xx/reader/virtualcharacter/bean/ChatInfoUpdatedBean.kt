/*
 * Serializable bean that carries scene, room id, character id and a user's nickname and avatar.
 * fromDreamRoomSetting is true only when scene equals 2, so a null scene gives false.
 */
package com.xx.reader.virtualcharacter.bean

import java.io.Serializable

data class ChatInfoUpdatedBean(
    var scene: Int?,
    var roomId: String?,
    var characterId: String?,
    var user: User?,
) : Serializable {

    fun fromDreamRoomSetting(): Boolean {
        return scene == 2
    }

    data class User(
        var nickName: String?,
        var avatar: String?,
    ) : Serializable
}
