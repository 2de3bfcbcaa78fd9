package com.ixlefen.ting.tts.play

interface OnPlayListener {

    fun onProgress(index: Int, length: Int, allLength: Int)

    // Called to notify the client that speech has started.
    fun onContentStart()

    // Called when player is buffering.
    fun onBuffering()

    // Called when player plays a sentence that its start and end chars' index.
    fun onSentenceStart(startIndex: Int, endIndex: Int)

    // 切换发音人回调
    fun onVoiceChange(voiceType: Int)

    // 播放用时回调
    fun onCharDurationChange(millis: Int)

    // 离线合成失败的回调
    fun onOfflineModeError(error: Int): Boolean

    /**
     * PlayManager passes 1 when an offline tip finished and 0 for normal content.
     */
    fun onPlayComplete(code: Int)
}
