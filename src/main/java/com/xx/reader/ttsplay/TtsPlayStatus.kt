/*
 * Playback states of the text-to-speech player, from uninitialized to chapter completion.
 */
package com.xx.reader.ttsplay

enum class TtsPlayStatus {
    STATUS_UNINITIALIZED, STATUS_INITIALIZED, // 初始化，未播放
    STATUS_PLAYING, STATUS_PAUSED, STATUS_START_FAILED,
    STATUS_CURRENT_CHAPTER_COMPLETED // 当前章节播放完成
}
