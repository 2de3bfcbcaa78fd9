package com.ixlefen.ting.tts.helper

/**
 * 失去焦点的拦截器
 */
interface ITtsLoseFocusInterceptor {
    /**
     * 是否拦截处理失去焦点的播放
     */
    fun shouldIntercept(): Boolean
}
