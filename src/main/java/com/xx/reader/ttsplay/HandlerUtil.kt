/*
 * Runs work on the main thread or queues it there through one shared Handler bound to the main
 * Looper.
 */
package com.xx.reader.ttsplay

import android.os.Handler
import android.os.Looper

object HandlerUtil {

    private var mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun runOnMainThreadOrPost(runnable: Runnable, post: Boolean) {
        // The work runs inline only when the caller is already on the main thread and post is
        // false. Passing post=true queues the work even from the main thread, so it runs after the
        // current message.
        if (post || Thread.currentThread() != Looper.getMainLooper().thread) {
            mainHandler.post(runnable)
        } else {
            runnable.run()
        }
    }

    @JvmStatic
    fun runOnMainThread(runnable: Runnable) {
        runOnMainThreadOrPost(runnable, false)
    }

    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        mainHandler.postDelayed(runnable, delayMillis)
    }
}
