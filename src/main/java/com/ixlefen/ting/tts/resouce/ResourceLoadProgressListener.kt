/*
 * Callback that receives byte counts while resources load.
 */
package com.ixlefen.ting.tts.resouce

/**
 * description ： 资源加载探度监听
 */
interface ResourceLoadProgressListener {
    fun onProgress(downloaded: Long, total: Long)
}
