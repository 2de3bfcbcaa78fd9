/*
 * Relays engine play-state changes. Every listener in XxTtsPlayManager.playStateListeners gets the
 * raw old and new codes first. Then codes 0, 2 and 3 are mapped to IDLE, PLAYING and PAUSED and
 * dispatched through the manager instance.
 */
package com.xx.reader.ttsplay

import com.qq.reader.component.logger.Logger
import com.xx.reader.api.tts.TtsPlayState
import com.ixlefen.ting.tts.play.IPlayStateChangeListener

class PlayStateChangeListener : IPlayStateChangeListener {
    override fun onPlayStateChanged(oldState: Int, newState: Int) {
        Logger.i("XxTtsPlayManager", "onPlayStateChanged oldState:$oldState newState:$newState", true)
        XxTtsPlayManager.playStateListeners.forEach {
            it.onPlayStateChanged(oldState, newState)
        }
        // Any other code reaches only the raw listeners above.
        when (newState) {
            0 -> {
                XxTtsPlayManager.instance.dispatchPlayState(TtsPlayState.IDLE)
            }
            2 -> {
                XxTtsPlayManager.instance.dispatchPlayState(TtsPlayState.PLAYING)
            }
            // On pause, reading progress is saved before PAUSED is dispatched; IDLE and PLAYING
            // save nothing.
            3 -> {
                XxTtsPlayManager.instance.saveReadProgress(true)
                XxTtsPlayManager.instance.dispatchPlayState(TtsPlayState.PAUSED)
            }
        }
    }
}
