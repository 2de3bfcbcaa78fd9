package com.xx.reader.virtualcharacter.bean

/** An emoji rain message: the emoji images that fall and for how long. */
class ChatEmojiRainBean : java.io.Serializable {
    var emojis: List<String>? = null
    var duration: Long = 0
}
