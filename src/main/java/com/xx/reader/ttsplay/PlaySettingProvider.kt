/*
 * Feeds the TTS engine its play speed and voice from the shared state in XxTtsPlayManager.
 */
package com.xx.reader.ttsplay

import com.ixlefen.ting.tts.setting.ISettingProvider
import com.ixlefen.ting.tts.voice.VoiceType

class PlaySettingProvider : ISettingProvider {
    override fun getSpeed() = XxTtsPlayManager.playSpeed

    /**
     * The voiceType argument is ignored, and the manager's current voice is returned instead.
     */
    override fun findVoiceType(voiceType: String?): VoiceType? =
        XxTtsPlayManager.instance.voicesData.findCurrentVoice()
}
