/*
 * Callback contract for changes to the voice type and playback speed.
 */
package com.ixlefen.ting.tts.play

import com.ixlefen.ting.tts.voice.VoiceType

interface IOnPlaySettingsChangeListener {

    fun onVoiceTypeChanged2(voiceType: VoiceType)

    fun onSpeedChanged(speed: Int)
}
