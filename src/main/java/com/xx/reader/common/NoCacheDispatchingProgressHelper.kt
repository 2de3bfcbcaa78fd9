/*
 * Receives cumulative read progress per URL from the progress-reporting response body. It looks up
 * the listener registered for that URL and posts percent updates to the main thread. Listeners and
 * last-dispatched percents live in companion maps shared by every instance, so registerListener
 * must run before the body is read or progress is ignored. A URL's entries are dropped once
 * bytesRead reaches contentLength.
 */
package com.xx.reader.common

import android.os.Handler
import android.os.Looper
import com.ixlefen.component.imageloader.dispatch.OnProgressListener
import java.util.HashMap

class NoCacheDispatchingProgressHelper : NoCacheOkHttpProgressResponseBody.InternalProgressListener {
    /**
     * Equals 1, so needProcess compares whole percents.
     */
    private val scale = 1f / 1

    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onProgress(url: String, bytesRead: Long, contentLength: Long) {
        val listener = listenerByUrl[url] ?: return
        // The listener is captured before removal, so the final update is still delivered. An
        // unknown length of -1 is at most any bytesRead, so such URLs are removed on the first
        // read.
        if (contentLength <= bytesRead) {
            removeUrl(url)
        }
        if (bytesRead.toInt() == -1) { // -1 is what Source.read returns once the stream is exhausted
            handler.post(Runnable { listener.onProgress(true, 100, bytesRead, contentLength) })
            return
        }
        // For example, 512 of 2048 bytes gives 25 and 2048 of 2048 gives 100, which marks done.
        val percent = (bytesRead * 1f / contentLength * 100f).toInt()
        val done = percent >= 100
        if (needProcess(url, bytesRead, contentLength)) {
            handler.post(Runnable { listener.onProgress(done, percent, bytesRead, contentLength) })
        }
    }

    private fun needProcess(url: String,
                            bytesRead: Long,
                            contentLength: Long): Boolean {
        var needDispatch = true
        // Zero-byte and final reads always dispatch. Intermediate reads dispatch only when the
        // whole percent changes. For example, with 2048 bytes, reading 20 then 25 bytes both give
        // 0 percent (0.97 and 1.2 truncated), so the second read is skipped.
        if (bytesRead != 0L && contentLength != bytesRead) {
            //在当前进度没有改变的情况下不重复处理
            val percent =
                (bytesRead * 100f / contentLength / scale).toLong()
            val lastPercent = lastProgressByUrl[url]
            needDispatch = if (lastPercent != null && percent == lastPercent) {
                false
            } else {
                lastProgressByUrl[url] = percent
                true
            }
        }
        return needDispatch
    }

    companion object {

        private val listenerByUrl: HashMap<String, OnProgressListener?> = HashMap()
        private val lastProgressByUrl: HashMap<String, Long> = HashMap()
        fun registerListener(url: String, listener: OnProgressListener?) {
            listenerByUrl[url] = listener
        }

        fun removeUrl(url: String?) {
            listenerByUrl.remove(url)
            lastProgressByUrl.remove(url)
        }
    }
}
