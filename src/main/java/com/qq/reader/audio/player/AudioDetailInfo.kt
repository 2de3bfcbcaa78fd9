package com.qq.reader.audio.player

import com.qq.reader.audio.AudioChapterInfo
import org.json.JSONObject

/**
 * What the audio player screen shows: the id played and its kind ("[@audio_tts]" a text book read
 * aloud, "[@audio_real]" a recording), the text book and the recording of the same work, the
 * player's state (0 idle, 1 playing, 2 paused), progress, timer, speed, chapter list and shelf
 * state.
 */
class AudioDetailInfo {

    /** A book of the work: the text book read aloud or the recording. */
    class Book {
        var id: String = ""
        var name: String = ""
        var authorId: String = ""
        var authorName: String = ""
        var categoryName: String = ""
        var cover: String = ""
    }

    /** Where the play stands, in ms. */
    class PlayProgress(val position: Long, val duration: Long)

    var audioType: String = ""
    val ttsBook = Book()
    val realBook = Book()
    /** The id played: the id of the book of the kind played, so a change of kind plays the other book. */
    var id: String
        get() = if (audioType == "[@audio_real]") realBook.id else ttsBook.id
        set(value) {
            if (audioType == "[@audio_real]") realBook.id = value else ttsBook.id = value
        }
    var title: String = ""
    var author: String = ""
    var coverUrl: String = ""
    var isFinished = false
    var hideMoreButton = false
    var needReportEvent = true
    var isInBookShelf = false
    var isFromNotification = false

    var audioState = 0
    var playMode = 0
    var playOffset = 0L
    var playDuration = 0L
    var downloadProgress = 0f
    var timerMillis: Long? = null
    var speed: String = ""
    var chapterList: List<Any>? = null
    var chapterListType = -1
    var chapterInfo: AudioChapterInfo? = null

    val playProgress: PlayProgress?
        get() = if (playDuration > 0) PlayProgress(playOffset, playDuration) else null

    fun updateChapterList(list: List<Any>?, type: Int) {
        chapterList = list
        chapterListType = type
    }

    companion object {
        /**
         * Reads the detail answer ("data": the work's title, author, cover, whether it is
         * finished, its text book "textBook" and recording "audioBook") into the info held.
         */
        @JvmStatic
        fun parse(root: JSONObject, info: AudioDetailInfo): AudioDetailInfo {
            val data = root.optJSONObject("data") ?: root
            data.optJSONObject("textBook")?.let {
                info.ttsBook.id = it.optString("id", info.ttsBook.id)
                info.ttsBook.name = it.optString("title")
                info.ttsBook.authorId = it.optString("authorId")
                info.ttsBook.authorName = it.optString("author")
                info.ttsBook.categoryName = it.optString("category")
                info.ttsBook.cover = it.optString("cover")
            }
            data.optJSONObject("audioBook")?.let {
                info.realBook.id = it.optString("id", info.realBook.id)
                info.realBook.name = it.optString("title")
                info.realBook.authorName = it.optString("anchor")
                info.realBook.cover = it.optString("cover")
            }
            val book = if (info.audioType == "[@audio_real]") info.realBook else info.ttsBook
            info.title = data.optString("title").ifBlank { book.name }
            info.author = data.optString("author").ifBlank { book.authorName }
            info.coverUrl = data.optString("cover").ifBlank { book.cover }
            info.isFinished = data.optBoolean("finished", false)
            info.hideMoreButton = data.optBoolean("hideMore", false)
            return info
        }
    }
}
