/*
 * Contract for receiving TTS playback changes as a TtsPlayState value.
 */
package com.xx.reader.api.tts

/**
 *
 * @Description: 状态观察者
 *
 */
interface ITtsStateObserver {

    fun onStateChanged(
        state: TtsPlayState
    )

}
