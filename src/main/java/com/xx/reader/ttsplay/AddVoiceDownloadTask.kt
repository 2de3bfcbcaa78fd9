/*
 * Starts an offline voice download via OfflineVoiceLoader; voiceType must be an OfflineVoiceType,
 * or the cast throws ClassCastException.
 */
package com.xx.reader.ttsplay

import com.ixlefen.ting.tts.resouce.offline.OfflineVoiceLoader
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceType

internal class AddVoiceDownloadTask(private val voiceType: VoiceType) {

    suspend operator fun invoke() {
        OfflineVoiceLoader.newVoiceDownloadTask(XxTtsPlayManager.application, voiceType as OfflineVoiceType)
    }
}
