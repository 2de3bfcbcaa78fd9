/*
 * Download callbacks: progress, completion with the file (which may throw JSONException), or
 * failure as a TTSException.
 */
package com.ixlefen.ting.tts.net

import com.ixlefen.ting.tts.exception.TTSException
import org.json.JSONException
import java.io.File

interface DownloadListener {

    /**
     * @param downloaded 下载字节数
     * @param total 总共字节数
     */
    fun onProgress(downloaded: Long, total: Long)

    @Throws(JSONException::class)
    fun onDownloaded(file: File)

    fun onError(exception: TTSException)
}
