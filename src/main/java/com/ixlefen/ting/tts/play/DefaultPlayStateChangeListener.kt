/*
 * No-op IPlayStateChangeListener that ignores every state transition it receives.
 */
package com.ixlefen.ting.tts.play

internal class DefaultPlayStateChangeListener : IPlayStateChangeListener {

    override fun onPlayStateChanged(oldState: Int, newState: Int) {

    }
}
