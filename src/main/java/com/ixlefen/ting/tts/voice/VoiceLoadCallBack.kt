package com.ixlefen.ting.tts.voice

import com.ixlefen.ting.tts.exception.TTSException

/**
 * 音色回调
 */
interface VoiceLoadCallBack {

    /**
     * @param typeList 支持的音色列表
     */
    fun onSuccess(typeList: List<VoiceType>)

    /**
     * @param exception 异常信息
     */
    fun onError(exception: TTSException)
}
