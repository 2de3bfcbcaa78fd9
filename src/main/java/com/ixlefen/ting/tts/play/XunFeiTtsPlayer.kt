package com.ixlefen.ting.tts.play

import android.content.Context
import com.ixlefen.ting.tts.InitParameters
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceType

/**
 * The annotation makes the compiler warn wherever this class is referenced, but the class can
 * still be instantiated.
 */
@Deprecated("未实现")
class XunFeiTtsPlayer : ITtsPlayer {
    override fun setSpeed(speed: Float) {
        TODO("Not yet implemented")
    }

    override fun speakOffline(text: String?, extra: String?) {
        TODO("Not yet implemented")
    }

    override fun startPlayContent(bookId: String?, start: Int, text: String?, extra: String?) {
        TODO("Not yet implemented")
    }

    override fun injectOfflineVoice(key: String?, voices: List<OfflineVoiceType>) {
        TODO("Not yet implemented")
    }

    override fun setSpeakListener(listener: OnSpeakListener?) {
        TODO("Not yet implemented")
    }

    override fun setVoice(voiceType: VoiceType) {
        TODO("Not yet implemented")
    }

    override fun init(context: Context?, initParams: InitParameters?) {
        TODO("Not yet implemented")
    }

    override fun pause() {
        TODO("Not yet implemented")
    }

    override fun resume() {
        TODO("Not yet implemented")
    }

    override fun stop() {
        TODO("Not yet implemented")
    }
}
