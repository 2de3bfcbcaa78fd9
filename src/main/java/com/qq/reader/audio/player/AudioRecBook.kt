package com.qq.reader.audio.player

import org.json.JSONObject

/** A book of the player's "you may like to hear" list: id, title, cover, narrator or author, and whether it is a recording. */
class AudioRecBook(val id: String, val title: String, val cover: String, val author: String, val isReal: Boolean) {

    companion object {
        /** Null for an entry without an id. */
        @JvmStatic
        fun parse(obj: JSONObject): AudioRecBook? {
            val id = obj.optString("id")
            if (id.isBlank()) return null
            return AudioRecBook(id, obj.optString("title"), obj.optString("cover"), obj.optString("author"),
                    obj.optInt("type", 1) == 2)
        }
    }
}
