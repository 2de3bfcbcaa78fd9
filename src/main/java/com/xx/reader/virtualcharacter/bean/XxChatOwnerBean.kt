package com.xx.reader.virtualcharacter.bean

/** The signed-in user in a chat room: the id and signature that sign in to the chat service. */
class XxChatOwnerBean : java.io.Serializable {
    var userId: String? = null
    var userSign: String? = null
    var nickname: String? = null
    var avatar: String? = null
}
