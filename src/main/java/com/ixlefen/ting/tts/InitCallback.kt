package com.ixlefen.ting.tts

import com.ixlefen.ting.tts.exception.TTSException

/**
 * 用于TTS初始化的回调接口
 * 通过这里可以获取到状态/回调信息
 *
 * 初始化成功，[onSuccess]
 * 初始化失败，[onError]
 *
 */
interface InitCallback {
    /** 初始化成功 */
    fun onSuccess()

    /** 初始化失败 */
    fun onError(exception: TTSException)
}
