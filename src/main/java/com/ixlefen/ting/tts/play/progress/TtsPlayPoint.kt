package com.ixlefen.ting.tts.play.progress

/**
 * 播放点记录
 *
 */
data class TtsPlayPoint(
        var bookId: String = "",
        var startIndex: Int = 0,
        var curIndex: Int = 0,
        var endIndex: Int = 0,
        var hasTurnPage: Boolean = false
)
