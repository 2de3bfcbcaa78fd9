package com.xx.reader.virtualcharacter.bean

/** The notice shown at the top of a chat room. */
class XxChatNotificationBean : java.io.Serializable {
    var title: String? = null
    var content: String? = null
    var qurl: String? = null
}
