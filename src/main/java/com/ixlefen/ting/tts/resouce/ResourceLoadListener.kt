package com.ixlefen.ting.tts.resouce

import com.ixlefen.ting.tts.exception.TTSException

/**
 * description ：资源加载监听，方法都透传
 */
interface ResourceLoadListener : ResourceLoadProgressListener {
    /**
     * 资源全部下载并解压成功
     */
    fun onSuccess()

    /**
     * 资源全部下载或解压失败
     */
    fun onError(exception: TTSException)
}
