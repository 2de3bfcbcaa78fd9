/*
 * Runs tasks on the main thread through one shared main-looper Handler. Work is either run at once
 * when the caller is already on that thread, or posted.
 */
package com.ixlefen.reader.framework.utils

import android.os.Handler
import android.os.Looper

object ThreadUtil {

    /**
     * 主线程Handler
     */
    private var handler: Handler = Handler(Looper.getMainLooper())

    /**
     * 在主线程执行任务，已在主线程时直接执行
     */
    @JvmStatic
    fun post(runnable: Runnable) {
        postOrRun(runnable, false)
    }

    /**
     * 延时post到主线程
     */
    @JvmStatic
    fun postDelayed(runnable: Runnable, delayMillis: Long) {
        handler.postDelayed(runnable, delayMillis)
    }


    /**
     * 在主线程中post or run 任务
     */
    @JvmStatic
    fun postOrRun(runnable: Runnable, forcePost: Boolean) {
        // Posting happens when forced or when the caller is off the main thread. forcePost defers
        // the task to a later message even on the main thread.
        if (forcePost || Thread.currentThread() != Looper.getMainLooper().thread) {
            handler.post(runnable)
        } else {
            runnable.run()
        }
    }
}
