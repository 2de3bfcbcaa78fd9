/*
 * Holds one chat message: the sender's name, id and type, the send time as text, the message text,
 * and avatar and vest-name fields. The sender type starts at 1 unless it is set.
 */
package com.xx.reader.virtualcharacter.ui.data

import java.io.Serializable

class ChatModel : Serializable {
    var vestName: String? = null

    var senderUserName: String? = null
    var senderUserId: String? = null

    /**
     * 发送者类型
     */
    var senderType = 1;

    var msgSendTime: String? = null
    var text: String? = null

    var passAvatar: String? = null
    var passVestName: String? = null

    var avatar: String? = null

}
