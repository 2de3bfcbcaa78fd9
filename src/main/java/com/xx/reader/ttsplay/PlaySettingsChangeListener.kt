/*
 * Forwards engine speed and voice changes to every play settings listener; a voice change is first
 * saved for the current book.
 */
package com.xx.reader.ttsplay

import com.qq.reader.component.logger.Logger
import com.ixlefen.ting.tts.play.IOnPlaySettingsChangeListener
import com.ixlefen.ting.tts.voice.VoiceType

class PlaySettingsChangeListener : IOnPlaySettingsChangeListener {
    override fun onSpeedChanged(speed: Int) {
        XxTtsPlayManager.playSettingsListeners.forEach { listener ->
            listener.onSpeedChanged(speed)
        }
    }

    override fun onVoiceTypeChanged2(voiceType: VoiceType) {
        Logger.i(
            "XxTtsPlayManager", "onVoiceTypeChanged() invoked." +
                    "voiceType:${voiceType.type}", true
        )
        val bookInfo = XxTtsPlayManager.getCurrentBookInfo()
        XxTtsPlayManager.saveVoiceType(
            bookId = "${bookInfo?.id}",
            voiceType = voiceType
        )
        XxTtsPlayManager.playSettingsListeners.forEach { listener ->
            listener.onVoiceTypeChanged2(voiceType)
        }
    }
}
