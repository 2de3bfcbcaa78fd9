package com.ixlefen.ting.tts.voice

/**
 * 音色列表变化回调
 * 在音色列表更新或音色配置更新时会收到回调通知
 */
interface VoiceListChangeListener {

    /**
     * 音色列表变更回调
     */
    fun onVoiceListChanged(newVoicesList: List<VoiceType>)
}
