package com.qq.reader.audio.player

import org.json.JSONObject

/**
 * What the user last listened to of a book: the id played and its kind ("[@audio_tts]" or
 * "[@audio_real]"), kept as JSON under the book's ids (AppConfigTimestamp.AudioConfig).
 */
class AudioRecord(val id: String, val audioType: String) {

    override fun toString(): String = JSONObject().put("id", id).put("audioType", audioType).toString()

    companion object {
        @JvmStatic
        fun parse(text: String?): AudioRecord? {
            if (text.isNullOrBlank()) return null
            return try {
                val obj = JSONObject(text)
                AudioRecord(obj.optString("id"), obj.optString("audioType"))
            } catch (e: Exception) {
                null
            }
        }
    }
}
