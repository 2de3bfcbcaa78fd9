/*
 * Runs a blocking retry loop: each pass asks computeDelay for a wait, sleeps that long and counts
 * the attempt, until the delay is zero or less.
 */
package com.qq.reader.verify

import com.qq.reader.component.logger.Logger

abstract class AutoRetryRunnable(private val name: String) : Runnable {
    private var retryCount = 0

    override fun run() {
        while (true) {
            val delayMs = computeDelay(retryCount)
            if (delayMs <= 0) {
                break
            }
            try {
                Thread.sleep(delayMs)
                retryCount++
            } catch (e: Exception) {
                // An interrupted or failing sleep ends the loop, so the end log still runs.
                e.printStackTrace()
                break
            }
        }
        Logger.i("AutoRetryRunnable", "$name end", true)
    }

    /** Returns the delay before the next attempt, or a non-positive value to stop retrying. */
    abstract fun computeDelay(attempt: Int): Long

    companion object
}
