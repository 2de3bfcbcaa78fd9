/*
 * Contract for the speech engine that PlayManager drives. init comes first, then the playback
 * controls, and results come back through the OnSpeakListener passed to setSpeakListener.
 * PlayManager registers itself as that listener and passes setSpeed a clamped value.
 */
package com.ixlefen.ting.tts.play

import android.content.Context
import com.ixlefen.ting.tts.InitParameters
import com.ixlefen.ting.tts.voice.OfflineVoiceType
import com.ixlefen.ting.tts.voice.VoiceType

interface ITtsPlayer {

    // 进行必要的参数初始化。
    fun init(context: Context?, initParameters: InitParameters?)

    fun injectOfflineVoice(bookId: String?, offlineList: List<OfflineVoiceType>)

    //  该接口实现初次播放或多次播放内容
    fun startPlayContent(content: String?, pos: Int, bookId: String?, chapterId: String?)

    // 播放提示音
    fun speakOffline(bookId: String?, tip: String?)

    // 暂停播放
    fun pause()

    // 继续播放
    fun resume()

    // 停止播放
    fun stop()

    fun setSpeed(speed: Float)

    fun setSpeakListener(listener: OnSpeakListener?)

    fun setVoice(type: VoiceType)
}
