package com.ixlefen.ting.tts.helper

/**
 * @param content 被拦截的文本
 */
data class PlayInterceptor(
        val isContinue: Boolean = false,
        val content: String?
) {
    /** Playback goes on, with [text] read instead of the chapter. */
    val isPlayable: Boolean = isContinue

    val text: String? = content
}
