/*
 * The three playback states returned by getPlayState and passed to
 * ITtsStateObserver.onStateChanged.
 */
package com.xx.reader.api.tts

/**
 * TTS朗读状态信息
 */
enum class TtsPlayState {
    PLAYING, PAUSED, IDLE
}
