package com.qq.reader.audio.tts

/** The outcome of fetching the speech engine plugin that reading aloud needs. */
interface PluginDownloadListener {
    fun onSuccess()

    fun onFailure()

    fun onCancel()
}
