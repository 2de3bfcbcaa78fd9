/*
 * Builds a PlayingContent from the words of every content buffer, in order, joining their text
 * into one string. The word list index doubles as the char range, from 0 to the word count, and
 * input with no words yields null.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.YWReadBookInfo
import com.ixlefen.reader.framework.formatter.ContentBuff
import com.ixlefen.reader.framework.formatter.ContentWord

class OnlineTxtPlayingCOntentParser : IPlayingContentParser {

    override fun buildPlayingContent(bookInfo: YWReadBookInfo, contentBuffs: List<ContentBuff>): PlayingContent? {
        val totalContent = StringBuilder()
        val contentWordList = arrayListOf<ContentWord>()

        contentBuffs?.forEach { buffItem ->
            buffItem.words?.forEach { word ->
                contentWordList.add(word)
                totalContent.append(word.text)
            }
        }

        return if (contentWordList.size > 0) {
            val startPosition = contentWordList.first().position
            // The end is a copy of the last word's position, whereas startPosition is the first
            // word's own object.
            val endPosition = QTextPosition().also {
                it.copyFrom(contentWordList.last().position)
            }
            val chapterId = startPosition.chapterId
            val start = 0
            val end = contentWordList.size
            PlayingContent(chapterId, startPosition, endPosition, start,
                    end, contentWordList, totalContent.toString())
        } else  null

    }


}
