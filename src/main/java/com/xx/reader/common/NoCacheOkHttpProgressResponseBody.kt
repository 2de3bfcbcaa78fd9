/*
 * Wraps a ResponseBody so that each read through its source reports cumulative bytes read for the
 * URL to an InternalProgressListener. Length and content type are taken from the wrapped body. The
 * wrapped source is built once and cached, so every source() call shares one byte counter.
 */
package com.xx.reader.common

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

class NoCacheOkHttpProgressResponseBody(
    private val url: String,
    private val responseBody: ResponseBody,
    private val progressListener: InternalProgressListener
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType {
        // Falls back to a generic binary type if the wrapped body has no content type.
        return responseBody.contentType() ?: "application/octet-stream".toMediaType()
    }

    override fun source(): BufferedSource {

        // Built lazily on first use. Later calls return the same buffered source, so progress is
        // not counted twice.
        if (bufferedSource == null) {
            val source = responseBody.source()
            bufferedSource = wrapSource(source).buffer()
        }
        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source {

        return object : ForwardingSource(source) {

            private var totalBytesRead = 0L

            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                val fullLength = responseBody.contentLength()
                // At end of stream, the counter is set to the full length. A known length
                // therefore ends at 100 percent, and an unknown length of -1 ends at -1, which the
                // dispatching helper treats as done.
                if (bytesRead.toInt() == -1) { // this source is exhausted
                    totalBytesRead = fullLength
                } else {
                    totalBytesRead += bytesRead
                }
                // Called on every read, including the final end-of-stream read.
                progressListener.onProgress(url, totalBytesRead, fullLength)
                return bytesRead
            }

        }
    }

    /**
     * 内部下载进度监听
     */
    interface InternalProgressListener {
        fun onProgress(url: String, bytesRead: Long, contentLength: Long)
    }

}
