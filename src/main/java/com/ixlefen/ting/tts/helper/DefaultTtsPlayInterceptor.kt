/*
 * A no-op ITtsPlayInterceptor. getTag, interceptStart and interceptException return null for every
 * position and exception, so the interface's forwarding defaults also yield null.
 */
package com.ixlefen.ting.tts.helper

import com.ixlefen.ting.tts.exception.TTSException

/**
 * 默认的 TTS 朗读拦截器，不做任何拦截
 */
class DefaultTtsPlayInterceptor: ITtsPlayInterceptor {
    override fun getTag(): String? {
        return null
    }

    override fun interceptException(position: Long, exception: TTSException): PlayInterceptor? {
        return null
    }

    override fun interceptStart(position: Long): PlayInterceptor? {
        return null
    }

}
