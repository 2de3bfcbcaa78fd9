package com.xx.reader.virtualcharacter.bean

/** A role of the book in a role chat. */
class XxChatRole : java.io.Serializable {
    var roleId: String? = null
    var roleName: String? = null
    var avatar: String? = null
}
