/*
 * Flattens the words of every content buffer, in order, into one list and one joined text. It
 * wraps them in a PlayingContent whose char range is word indices from 0 to the word count, and
 * returns null when no buffer holds any word.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.formatter.ContentBuff
import com.ixlefen.reader.framework.formatter.ContentWord

class LocalTxtPlayingContentParser : IPlayingContentParser {

    override fun buildPlayingContent(bookInfo: YWReadBookInfo, contentBuffs: List<ContentBuff>) :PlayingContent? {
        val totalContent = StringBuilder()
        val contentWordList = arrayListOf<ContentWord>()

        contentBuffs.forEach { buffItem ->
            buffItem.words?.forEach { contentWordList.add(it); totalContent.append(it.text) }
        }

        // Example: buffers holding 3 and 2 words give charStart 0 and charEnd 5.
        return if (contentWordList.size > 0) {
            val startPosition = contentWordList.first().position
            val endPosition = QTextPosition().also {
                it.copyFrom(contentWordList.last().position)
            }
            val chapterId = startPosition.chapterId
            val start = 0
            val end = contentWordList.size
            PlayingContent(chapterId, startPosition, endPosition, start, end, contentWordList, totalContent.toString())
        } else {
            null
        }
    }


}
