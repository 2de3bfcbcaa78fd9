package com.qq.reader.audio

/**
 * One chapter of the player's list: a recording's episode (its id, title, length in ms and whether
 * it is free) or a text chapter read aloud (its ccid and title).
 */
class AudioChapterInfo(val id: Long, val title: String, val duration: Long = 0L, val free: Boolean = true) {
    override fun toString() = title
}
