package com.ixlefen.ting.tts.helper

import com.ixlefen.ting.tts.exception.TTSException

/**
 * TTS 朗读拦截器，拦截需要跳过的文本，或者停止播放
 */
interface ITtsPlayInterceptor {

    /**
     * TAG
     */
    fun getTag(): String?

    /**
     * 拦截播放文本的方法
     *
     * @param pos 播放文本的位置
     */
    fun interceptStart(pos: Long): PlayInterceptor?

    /**
     * 拦截异常
     */
    fun interceptException(pos: Long, exception: TTSException): PlayInterceptor?

    // The names the content getter asks with; they hand on to the two calls above.
    fun onContentParseFailed(chapterId: Long): PlayInterceptor? = interceptStart(chapterId)

    fun onChapterLoadFailed(chapterId: Long, exception: TTSException): PlayInterceptor? =
        interceptException(chapterId, exception)

    /** The text played instead when the book can't be opened. */
    fun onOpenBookFailed(): String? = getTag()
}
