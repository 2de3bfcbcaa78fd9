package com.qq.reader.audio

/**
 * What the audio player screen hears from [AudioManager]: the player is ready (or why not), play
 * and download progress, the chapter list (type 1 the text book's chapters read aloud, 2 the
 * recording's episodes), the bought chapters, a whole-book purchase, the play state (0 idle, 1
 * playing, 2 paused) and a change of voice.
 */
interface AudioPlaybackCallback {
    fun onInitFinish(success: Boolean, reason: String?)

    fun onPlayProgressChanged(offset: Long, duration: Long)

    fun onDownloadProgressChanged(offset: Long, duration: Long)

    fun onObtainChapterList(chapterList: List<Any>?, type: Int)

    fun onObtainBuyRecordSuccess(payedChapterIds: List<Int>)

    fun onBuyWholeBook()

    fun onChangeAudioState(audioState: Int)

    fun onVoiceChange(audioType: Int)
}
