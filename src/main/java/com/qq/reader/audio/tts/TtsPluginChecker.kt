package com.qq.reader.audio.tts

import android.app.Activity

/**
 * Whether reading aloud can start: true when it is ready, false while the speech plugin is being
 * fetched (the listener then hears the outcome). The app's read-aloud engine
 * ([com.ixlefen.ting.tts.YWReaderTTS]) is part of the app, so there is no plugin to fetch and
 * reading aloud is always ready; a recording needs none either.
 */
object TtsPluginChecker {
    @JvmStatic
    fun checkAndDownloadPlugin(activity: Activity, bookId: String, isRealAudio: Boolean, listener: PluginDownloadListener): Boolean {
        return true
    }
}
