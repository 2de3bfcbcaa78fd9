package com.qq.reader.audio

/** The book the player has loaded, as the player knows it (title, author or narrator, cover). */
class AudioBookInfo(val title: String?, val author: String?, val coverUrl: String?) {
    override fun toString() = "AudioBookInfo(title=$title, author=$author, coverUrl=$coverUrl)"
}
