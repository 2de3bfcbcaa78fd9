package com.ixlefen.ting.tts

/**
 * 用于释放接口, 例如释放TTS的各种资源
 *
 */
interface Releasable {
    /**
     * 标记当前不再需要的资源
     */
    fun release()
}
