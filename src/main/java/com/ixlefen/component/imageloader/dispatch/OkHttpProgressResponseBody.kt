/*
 * Wraps an OkHttp response body so that each read from its source reports a running byte total for
 * the request URL to an InternalProgressListener. Content length and type are taken from the
 * wrapped body. The counting source is built on first use and then reused, so every read goes
 * through one counter held inside that forwarding source.
 */
package com.ixlefen.component.imageloader.dispatch

import java.io.IOException
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.buffer
import okio.Source

class OkHttpProgressResponseBody(
    private val url: String,
    private val responseBody: ResponseBody,
    private val progressListener: InternalProgressListener
) : ResponseBody() {

    private var bufferedSource: BufferedSource? = null

    override fun contentLength(): Long {
        return responseBody.contentLength()
    }

    override fun contentType(): MediaType {
        // Falls back to a generic binary type when the server sends none, so this never returns
        // null.
        return responseBody.contentType() ?: "application/octet-stream".toMediaType()
    }

    override fun source(): BufferedSource {
        // The source is built on the first call and cached, so later calls share one buffer and
        // one running total.
        if (bufferedSource == null) {
            bufferedSource = wrapSource(responseBody.source()).buffer()
        }
        return bufferedSource!!
    }

    private fun wrapSource(source: Source): Source {
        return object : ForwardingSource(source) {
            private var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val bytesRead = super.read(sink, byteCount)
                // A value of -1 means the length is unknown.
                val totalSize = responseBody.contentLength()
                // At end of stream the total is set to the content length, for example 1000, so
                // listeners see a complete read. If the length is unknown, this reports -1.
                if (bytesRead.toInt() == -1) {
                    this.totalBytesRead = totalSize
                } else {
                    this.totalBytesRead += bytesRead
                }
                // Called on every read, including the end-of-stream read, on the thread that
                // performs the read.
                progressListener.onProgress(url, totalBytesRead, totalSize)
                return bytesRead
            }
        }
    }

    /**
     * Receives the URL, the cumulative bytes read and the total content length.
     */
    interface InternalProgressListener {
        fun onProgress(url: String, bytesRead: Long, totalBytes: Long)
    }
}
