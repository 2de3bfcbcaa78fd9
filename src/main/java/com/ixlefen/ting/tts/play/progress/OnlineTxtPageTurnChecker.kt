/*
 * Maps a word offset within a PlayingContent to a text position and decides whether the reader
 * page should turn. locatePosition returns a word's own position while the offset falls inside the
 * word list, and scales between the content's start and end chapter offsets beyond it.
 * checkPageTurn counts how many characters of the current page lie after the current word.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.entity.reader.line.ReadLineInfo
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo
import kotlin.math.ceil

class OnlineTxtPageTurnChecker : IPageTurnChecker {

    companion object {
        const val TURNPAGE_COUNT = 4
    }

    override fun locatePosition(playingContent: PlayingContent, offset: Long): QTextPosition {
        val charStart = playingContent.charStart
        val diff = offset - charStart
        val length = playingContent.words.size

        // A negative diff finds no word and yields endPos. Beyond the list the position
        // extrapolates: start offset 100, end 300, charStart 0, charEnd 50 and offset 60 give rate
        // 1.2 and chapter offset 340.
        return if (diff < length) {
            val sliceBuffer = playingContent.words.getOrNull(diff.toInt())
            sliceBuffer?.position ?: playingContent.endPos
        } else {
            val startChapterOffset = playingContent.startPos.chapterOffset
            val endChapterOffset = playingContent.endPos.chapterOffset
            val startCharOffset = playingContent.charStart
            val endCharOffset = playingContent.charEnd
            val rate = (offset - startCharOffset) / (endCharOffset.toFloat() - startCharOffset)
            // This local offset shadows the parameter for the rest of the branch.
            val offset = ceil(((endChapterOffset - startChapterOffset) * rate).toDouble()) + startChapterOffset
            QTextPosition().also {
                it.setRelativeOffset(playingContent.chapterId, offset.toLong())
            }
        }
    }

    override fun checkPageTurn(pageInfo: ReadPageInfo<*>, playingContent: PlayingContent, offset: Long): Boolean {
        var turnPageCount = 0
        val relativeOffset = playingContent.words.getOrNull(offset.toInt())?.position?.chapterOffset
                ?: playingContent.endPos.chapterOffset
        for (i in pageInfo.lines.indices.reversed()) {
            // Every line is expected to be a ReadLineInfo, since the cast fails otherwise.
            val it = pageInfo.lines[i] as ReadLineInfo
            val charOffsets = it.charOffsets
            if (charOffsets == null || charOffsets.isEmpty()) {
                continue
            }
            for (j in charOffsets.indices.reversed()) {
                if (charOffsets[j] > relativeOffset) {
                    turnPageCount++
                    if (turnPageCount > TURNPAGE_COUNT) {
                        return false
                    }
                }
            }
        }
        // True only when fewer than four page characters lie past the current word. Characters at
        // 998 to 1000 with the word at 997 give a turn, but exactly four such characters do not.
        return turnPageCount < TURNPAGE_COUNT
    }


}
