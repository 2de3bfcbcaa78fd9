/*
 * Maps a playback offset within a PlayingContent to a text position, and decides from a page and
 * that offset whether the page should turn.
 */
package com.ixlefen.ting.tts.play.progress

import com.ixlefen.reader.engine.QTextPosition
import com.ixlefen.reader.framework.pageinfo.ReadPageInfo

internal interface IPageTurnChecker {

    fun locatePosition(playingContent: PlayingContent, offset: Long): QTextPosition

    fun checkPageTurn(pageInfo: ReadPageInfo<*>, playingContent: PlayingContent, offset: Long): Boolean

}
