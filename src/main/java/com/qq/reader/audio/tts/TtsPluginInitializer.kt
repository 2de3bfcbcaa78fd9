package com.qq.reader.audio.tts

import com.xx.reader.ttsplay.XxTtsPlayManager

/** Sets up reading aloud once its engine is there: the app's read-aloud session. */
object TtsPluginInitializer {
    @JvmStatic
    fun init() {
        XxTtsPlayManager.init()
    }
}
