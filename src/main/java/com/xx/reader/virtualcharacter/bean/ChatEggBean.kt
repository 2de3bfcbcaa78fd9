package com.xx.reader.virtualcharacter.bean

/** An easter egg of a chat room: the words that trigger it and the effect it plays. */
class ChatEggBean : java.io.Serializable {
    var id: String? = null
    var keywords: List<String>? = null
    var effectUrl: String? = null
    var text: String? = null
}
