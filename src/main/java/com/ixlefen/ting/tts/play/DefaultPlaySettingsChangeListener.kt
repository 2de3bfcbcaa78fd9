/*
 * No-op IOnPlaySettingsChangeListener; both callbacks ignore voice-type and speed changes.
 */
package com.ixlefen.ting.tts.play

import com.ixlefen.ting.tts.voice.VoiceType

internal class DefaultPlaySettingsChangeListener : IOnPlaySettingsChangeListener {

    override fun onVoiceTypeChanged2(voiceType: VoiceType) {

    }

    override fun onSpeedChanged(speed: Int) {

    }
}
