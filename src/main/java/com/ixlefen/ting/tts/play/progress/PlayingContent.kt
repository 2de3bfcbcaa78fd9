package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.formatter.ContentWord

/**
 * 收集一段播放内容
 */
data class PlayingContent(
    val chapterId: Long,
    val startPos: QTextPosition,
    val endPos: QTextPosition,
    val charStart: Int,
    val charEnd: Int,
    val words: MutableList<ContentWord>,
    val content: String
)
