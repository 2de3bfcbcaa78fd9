package com.xx.reader.virtualcharacter.bean

/** The body of a "save chat memory" request: title, room, whether it is public (1) and the chosen messages. */
class UploadMemoryBean(
    var title: String?,
    var imRoomId: String?,
    var publicFlag: Int,
    var messages: List<MemoryItem>?
) : java.io.Serializable {

    /** One message of a memory; roleType 1 is the user, 2 a character; time in milliseconds. */
    data class MemoryItem(
        var text: String?,
        var roleType: Int,
        var seq: String?,
        var senderUserName: String?,
        var time: String?,
        var self: Boolean
    ) : java.io.Serializable
}
