/*
 * Builds a PlayingContent to be spoken from a book's content buffers, returning null when nothing
 * can be built.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.formatter.ContentBuff

internal interface IPlayingContentParser {
    fun buildPlayingContent(bookInfo: YWReadBookInfo, contentBuffs: List<ContentBuff>
    ): PlayingContent?
}
