/*
 * Takes raw byte counts from OkHttpProgressResponseBody and forwards them as whole-number
 * percentages to OnProgressListener callbacks on the main thread. Listeners and last-sent
 * percentages sit in synchronized maps in the companion, shared by all instances and keyed by
 * request URL string. A listener must be registered under the exact URL string reported by the
 * network layer before bytes arrive. On each read, onProgress computes a percentage, filters it
 * through shouldDispatch and posts to a main-looper Handler. The URL's entries are dropped once
 * reading ends, so later reads for that URL are ignored.
 */
package com.ixlefen.component.imageloader.dispatch

import android.os.Handler
import android.os.Looper
import java.util.Collections
import java.util.HashMap

@Suppress("UseSparseArrays", "UseSparseArrays")
internal class DispatchingProgressHelper : OkHttpProgressResponseBody.InternalProgressListener {

    companion object {
        private val listeners = Collections.synchronizedMap(HashMap<String?, OnProgressListener>())
        /**
         * Holds the last percentage sent for each URL, which shouldDispatch uses to skip repeats.
         */
        private val lastPercents = Collections.synchronizedMap(HashMap<String?, Long>())
        fun registerListener(url: String?, listener: OnProgressListener) {
            listeners[url] = listener
        }

        fun removeListener(url: String?) {
            listeners.remove(url)
            lastPercents.remove(url)
        }
    }

    private val handler: Handler = Handler(Looper.getMainLooper())

    override fun onProgress(url: String, bytesRead: Long, totalBytes: Long) {
        // Reads for URLs with no registered listener stop here.
        val listener = listeners[url] ?: return

        // End of stream (-1), or a read that reaches a non-negative total such as 500 of 500,
        // unregisters the URL now. The listener was already captured, so it still receives this
        // final callback.
        if (bytesRead == -1L || totalBytes in 0..bytesRead) {
            removeListener(url)
        }
        // The wrapper sends -1 only at end of stream when the content length is unknown. That case
        // is reported as finished at 100.
        if (bytesRead.toInt() == -1) {
            handler.post { notifyListener(listener, true, 100, bytesRead, totalBytes) }
            return
        }
        // Example: 250 of 1000 bytes gives 25.0. With an unknown total of -1, the percentage stays
        // 0 until the end.
        val percent: Float = when {
            totalBytes > 0 -> bytesRead * 1.0f / totalBytes * 100.0f
            bytesRead == -1L -> 100.0f
            else -> 0f
        }
        // The value is truncated, so 99.9 reports 99 and only a full read reaches 100.
        val lastPercent = percent.toInt()
        val isFinished = lastPercent >= 100.0f
        if (shouldDispatch(url, bytesRead, totalBytes)) {
            // Posting moves the callback onto the UI thread, where it runs after this read has
            // returned.
            handler.post {
                notifyListener(listener, isFinished, lastPercent, bytesRead, totalBytes)
            }
        }
    }

    // Dispatches only when the whole-number percentage changes, or at start and end.
    private fun shouldDispatch(url: String, bytesRead: Long, step: Long): Boolean {
        // The first read and a read equal to the total always dispatch, and lastPercents is not
        // updated.
        if (bytesRead == 0L || step == bytesRead) return true
        // Example: 333 of 1000 gives 33. With a total of -1 the value is negative and changes on
        // every read, so every read dispatches.
        val progress: Long = (bytesRead * 100f / step / 1).toLong()
        val lastProgress = lastPercents[url]
        val result = (lastProgress == null || progress != lastProgress)
        // Only changed values are stored, so several reads within the same percent post just once.
        if (result) lastPercents[url] = progress
        return result
    }

    private fun notifyListener(
        listener: OnProgressListener,
        isFinished: Boolean,
        lastPercent: Int,
        bytesRead: Long,
        totalBytes: Long
    ) {
        listener.onProgress(isFinished, lastPercent, bytesRead, totalBytes)
    }
}
