/*
 * Receives play-state transitions; PlayManager calls it with the old and the new PlayState value.
 */
package com.ixlefen.ting.tts.play

interface IPlayStateChangeListener {

    fun onPlayStateChanged(oldState: Int, @PlayState state: Int)
}
