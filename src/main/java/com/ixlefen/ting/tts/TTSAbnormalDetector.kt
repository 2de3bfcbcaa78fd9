package com.ixlefen.ting.tts

/**
 * 用于TTS异常退出的检测。
 *
 */
interface TTSAbnormalDetector {
    /**
     * 在应用检测到当前TTS处于异常状态时调用。
     */
    fun onAbnormalDetected()
}
