/*
 * Stores loaded voice types in XxTtsPlayManager under voiceId as a string; load errors are
 * ignored, leaving the stored voices unchanged.
 */
package com.xx.reader.ttsplay

import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.voice.VoiceLoadCallBack
import com.ixlefen.ting.tts.voice.VoiceType

class VoiceTypesCallback(private val voiceId: Long) : VoiceLoadCallBack {

    override fun onSuccess(voices: List<VoiceType>) {
        XxTtsPlayManager.updateVoices(voiceId.toString(), voices)
    }

    override fun onError(exception: TTSException) {}
}
