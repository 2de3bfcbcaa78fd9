/*
 * Locates ePub playback positions and decides page turns by combining the local txt and online txt
 * checkers. A position inside the word list comes straight from that word. Past the list, the
 * absolute offset comes from the local checker's estimate and the chapter-relative part from the
 * online checker. A page turn is reported when either checker asks for one.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

internal class EpubPageTurnChecker : IPageTurnChecker {

    private val localChecker = LocalTxtPageTurnChecker()
    private val onlineChecker = OnlineTxtPageTurnChecker()

    override fun locatePosition(playingContent: PlayingContent, offset: Long): QTextPosition {
        val index = offset - playingContent.charStart
        return if (index < playingContent.words.size) {
            var position: QTextPosition? = null
            // A negative index also passes the size test; getOrNull then yields null, and endPos
            // is returned.
            val word = playingContent.words.getOrNull(index.toInt())
            if (word != null) {
                position = word.position
            }
            position ?: playingContent.endPos
        } else {
            val position = QTextPosition()
            position.absoluteOffset = localChecker.locatePosition(playingContent, offset).absoluteOffset
            val relativePos = onlineChecker.locatePosition(playingContent, offset)
            position.setRelativeOffset(relativePos.chapterId, relativePos.chapterOffset)
            position
        }
    }

    override fun checkPageTurn(pageInfo: ReadPageInfo<*>, playingContent: PlayingContent, offset: Long): Boolean {
        val legalLocal = localChecker.checkPageTurn(pageInfo, playingContent, offset)
        val legalOnline = onlineChecker.checkPageTurn(pageInfo, playingContent, offset)
        return legalLocal || legalOnline
    }
}
