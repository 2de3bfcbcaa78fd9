package com.ixlefen.ting.tts.voice

import android.content.Context
import com.qq.reader.wxtts.sdk.YWVoiceType

/**
 * 音色列表数据仓库
 * @see VoiceRepository
 */
interface IVoiceRepository {

    //加载所有可用音色
    fun loadSupportVoices(
        context: Context, bid: String, cid: Long,
        params: VoiceRequestParams
    ): List<YWVoiceType>

    // 加载可用多语音色
    fun loadMultiVoices(
        context: Context, bid: String, cid: Long,
        params: VoiceRequestParams
    ): List<YWVoiceType>
}
