/*
 * Flattens ePub content buffers into one PlayingContent, keeping the words of all buffers in order
 * and concatenating their text into content. Each buffer is closed with a newline word placed at
 * the last word's position, unless the list already ends with one. Offsets are counted in words,
 * so charStart is 0 and charEnd is the word count. With no words at all the result is null.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.formatter.ContentBuff
import com.ixlefen.reader.framework.formatter.ContentWord

internal class EpubPlayingContent : IPlayingContentParser {
    override fun buildPlayingContent(
        bookInfo: YWReadBookInfo,
        contentBuffs: List<ContentBuff>
    ): PlayingContent? {
        var playingContent: PlayingContent? = null
        val sb = StringBuilder()
        val words = mutableListOf<ContentWord>()
        contentBuffs.forEach { contentBuff ->
            contentBuff.words?.forEach {
                words.add(it)
                sb.append(it.text)
            }
            //内容不以换行结尾时补一个换行
            if (words.size > 0 && words.last().text != "\n") {
                val startPos = words.last().position
                words.add(ContentWord(startPos, "\n"))
                sb.append("\n")
            }
        }
        if (words.size > 0) {
            val startQpt: QTextPosition = words.first().position
            val endPos = QTextPosition()
            // endPos is a separate copy of the last word's position, whereas startPos is the first
            // word's own object.
            endPos.copyFrom(words.last().position)
            playingContent = PlayingContent(
                chapterId = startQpt.chapterId,
                startPos = startQpt,
                endPos = endPos,
                charStart = 0,
                charEnd = words.size,
                words = words,
                content = sb.toString()
            )
        }
        return playingContent
    }
}
