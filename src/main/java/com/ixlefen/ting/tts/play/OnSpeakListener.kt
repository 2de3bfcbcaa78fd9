/*
 * Callbacks from the player about speech progress. PlayManager implements this interface to track
 * play state and relays each call to its own listeners. onOfflineModeError may arrive on any
 * thread.
 */
package com.ixlefen.ting.tts.play

import androidx.annotation.AnyThread

interface OnSpeakListener {

    companion object {

    }

    fun onContentStart()

    fun onBuffering()

    fun onSentenceStart(startIndex: Int, endIndex: Int)

    fun onProgress(index: Int, length: Int, allLength: Int)

    fun onVoiceChange(voiceType: Int)

    fun onCharDurationChange(millis: Int)

    @AnyThread
    fun onOfflineModeError(code: Int): Boolean

    fun onComplete(code: Int)
}
