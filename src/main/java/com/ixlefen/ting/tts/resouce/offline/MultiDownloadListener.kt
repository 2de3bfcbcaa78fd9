/*
 * Per-item callbacks for a download of several items: start, progress, error and completion.
 */
package com.ixlefen.ting.tts.resouce.offline

import com.ixlefen.ting.tts.exception.TTSException

interface MultiDownloadListener<T> {

    fun onStart(item: T)

    fun onError(item: T, error: TTSException)

    fun onComplete(item: T)

    fun onProgress(item: T, current: Long, total: Long)

}
