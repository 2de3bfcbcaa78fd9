package com.xx.reader.virtualcharacter.bean

/** The chat bubble style the user wears in a room. */
class ChatBubbleDecorationBean : java.io.Serializable {
    var id: String? = null
    var name: String? = null
    var imageUrl: String? = null
}
