/*
 * Downloads one file over HTTP into a directory and reports progress, completion or failure to an
 * optional DownloadListener. The request is enqueued, and all work happens later in the OkHttp
 * callback. The body is streamed to disk in 8 KB chunks, with progress reported about every tenth
 * of the expected length. On a stream error the partial file is removed.
 */
package com.ixlefen.ting.tts.resouce

import com.ixlefen.networking.http.Http
import com.ixlefen.reader.framework.utils.log.Logger
import com.ixlefen.ting.tts.exception.TTSException
import com.ixlefen.ting.tts.net.DownloadListener
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.regex.Pattern
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class ResourceDownloadManager {

    /**
     * Expected body size: the body's declared length, else the span in Content-Range, else -1 when
     * neither gives a value.
     */
    private fun getContentLength(response: Response): Long {
        var contentLength = response.body?.contentLength() ?: -1
        if (contentLength <= 0) {
            contentLength = -1
            val contentRange = response.header("Content-Range")
            Logger.debug("ResDownloadManager", "contentRange:$contentRange")
            if (contentRange != null && contentRange.isNotEmpty()) {
                //Content-Range : bytes 0-20127/20128
                val pattern = Pattern.compile("bytes (\\d+)-(\\d+)/\\d+")
                val matcher = pattern.matcher(contentRange)
                if (matcher.find()) {
                    val start = matcher.group(1).toLong()
                    val end = matcher.group(2).toLong()
                    // Example: "bytes 0-20127/20128" gives 20127 - 0 + 1 = 20128.
                    contentLength = end - start + 1
                }
            }
        }
        return contentLength
    }


    /**
     * Creates missing parent directories as well; the mkdirs result is not checked.
     */
    private fun ensureDirectory(dir: String):File {
        val file = File(dir)
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }


    /**
     * Returns immediately; the outcome reaches the listener on OkHttp's callback thread, not on
     * the caller's thread.
     */
    fun download2(downloadUrl:String,destDir:String,fileName: String,listener: DownloadListener?) {
        Logger.debug(
            "ResDownloadManager",
            "download downloadUrl:$downloadUrl destDir:$destDir fileName:$fileName"
        )
        val request = Http.get(downloadUrl)
        request.enqueue(object : Callback {
            // Network-level failure, so no HTTP status is passed to the exception.
            override fun onFailure(call: Call, e: IOException) {
                    Logger.error("ResDownloadManager", "下载失败，e:$e")
                    val exception = TTSException(-1, "未知", e, null)
                    listener?.onError(exception)
            }

            override fun onResponse(call: Call, response: Response) {
                    val buffer = ByteArray(8192)
                    // The directory is created before the status is checked, so it exists even
                    // when the response is rejected.
                    val dir = ensureDirectory(destDir)
                    val destFile = File(dir, fileName)
                    val bodyIn = response.body?.byteStream()
                    // Only status 200 with a body is saved; any other code, including other 2xx
                    // codes, takes the error branch.
                    if (response.code == 200 && bodyIn != null) {
                        var bufferedOutputStream: BufferedOutputStream? = null
                        try {
                            val length: Long = getContentLength(response)
                            Logger.debug("ResDownloadManager", "download() fileName:$fileName length:$length")
                            bufferedOutputStream = BufferedOutputStream(FileOutputStream(destFile))
                            var len = bodyIn.read(buffer)
                            var sum = 0L
                            var n = 1
                            while (len != -1) {
                                bufferedOutputStream.write(buffer, 0, len)
                                sum += len
                                // Caps the running total at the expected length so reported
                                // progress does not go past it.
                                if (sum > length) sum = length
                                //每读取10%数据, 回调一次下载进度
                                if (length > 0 && sum >= n * length / 10) {
                                    Logger.debug(
                                        "ResDownloadManager",
                                        "downloading() fileName:" + fileName + " sum:" + sum + " length:" + length
                                                + " n:" + n
                                    )
                                    n++
                                    listener?.onProgress(sum, length)
                                }
                                len = bodyIn.read(buffer)
                            }
                            bufferedOutputStream.flush()
                            Logger.debug("ResDownloadManager", "download() fileName:$fileName succeed")
                            listener?.onDownloaded(destFile)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            Logger.debug("ResDownloadManager", "download() fileName:$fileName failed")
                            val exception =
                                TTSException(-1, "未知", e, null)
                            listener?.onError(exception)
                            if (destFile.exists()) destFile.delete()
                        } finally {
                            // Both streams are closed here on success and on failure; errors from
                            // closing are only printed.
                            try {
                                bodyIn.close()
                                bufferedOutputStream?.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    } else {
                        Logger.debug(
                            "ResDownloadManager",
                            "download() fileName:" + fileName + " failed response.code():" + response.code
                        )
                        // The HTTP code is attached only when it differs from 200; a 200 response
                        // without a body yields null.
                        val code = response.takeIf { it.code != 200 }?.code
                        response.close()
                        val exception =
                            TTSException(
                                -1,
                                "未知",
                                IOException("Connection cannot be established to : $downloadUrl"),
                                code
                            )
                        listener?.onError(exception)
                    }
            }
        })
    }

    companion object
}
