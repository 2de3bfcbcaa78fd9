/*
 * Counts down wall-clock seconds using a Handler that reschedules itself roughly once per second,
 * reporting the rounded-up seconds left and finishing when the end time is reached. The Handler
 * uses the no-argument constructor, so it runs on the Looper of the thread that builds this
 * object. tick recomputes the remainder from the current time as a second way to report progress.
 * pause cancels the loop, and start always begins a new run.
 */
package com.ixlefen.ting.tts.timer

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import com.ixlefen.reader.framework.utils.log.Logger
import kotlin.math.ceil

class TimeCountDown : ICountDown {

    companion object {
        private const val READY = 0
        private const val RUNNING = 1
        private const val PAUSED = 2

        /**
         * Code for every scheduled step, so removeMessages with it cancels the whole loop.
         */
        private const val WHAT = 112131054

    }

    var endMillis = -1L
        private set
    private var remainingMillis = 0L
    private var period = 1000L

    /**
     * Planned time of the current step; each step reads the remainder as endMillis minus this
     * value, not from the live clock.
     */
    private var startMillis = 0L

    var listener: IStateListener? = null

    var state = READY
        private set

    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {

        override fun handleMessage(msg: Message?) {
            var startTime = System.currentTimeMillis() % 1000000
            Logger.debug("TimeCountDown", "start :$startTime")
            if (state != RUNNING) {
                reset()
                return
            }
            remainingMillis = endMillis - startMillis

            Logger.debug("TimeCountDown", "remainTime:$remainingMillis second:" + ceil((remainingMillis.toInt()).toDouble() / 1000).toInt())

            if (remainingMillis <= 0) {
                state = READY
                listener?.onFinish()
                reset()
            } else {
                listener?.onProgress(ceil((remainingMillis.toInt()).toDouble() / 1000).toInt())

                //计算下次执行
                val exec = System.currentTimeMillis() - startMillis

                // Keeps steps on a grid counted from the start time. Example: starting at 0 with 5
                // seconds gives endMillis 5000. A step run at 3 has exec 3 and waits 997; with
                // offset 1 it sets startMillis to 1000, so the next step reads 4000. A step that
                // runs 2500 late gets a delay of -1500, raised to 500, which skips ahead whole
                // periods.
                val nextExecMillis: Long
                if (remainingMillis < period) {
                    nextExecMillis = if (remainingMillis - exec >= 0) remainingMillis - exec else 0L
                } else {
                    var delay = period - exec
                    while (delay < 0) {
                        delay += period
                    }
                    nextExecMillis = delay
                }
                val offset = System.currentTimeMillis() - startMillis - exec
                startMillis = System.currentTimeMillis() + nextExecMillis - offset
                Logger.debug("TimeCountDown", "exec:$exec delay:$nextExecMillis offset:$offset| stop:" + (endMillis % 1000000))
                Logger.debug("TimeCountDown", "end:" + (System.currentTimeMillis() % 1000000) + " next Start:" + (System.currentTimeMillis() % 1000000 + nextExecMillis))
                Logger.debug("TimeCountDown", "===================================================")
                sendMessageDelayed(obtainMessage(WHAT), nextExecMillis)

            }
        }
    }

    private fun reset() {
        handler.removeMessages(WHAT)
        remainingMillis = 0
        endMillis = -1
        startMillis = 0
    }

    override fun tick() {
        if (state != RUNNING) return
        remainingMillis = endMillis - System.currentTimeMillis()
        Logger.debug("TimeCountDown", "remainTime:$remainingMillis second:" + ceil((remainingMillis.toInt()).toDouble() / 1000).toInt())
        if (remainingMillis <= 0) {
            state = READY
            listener?.onFinish()
            reset()
        } else {
            listener?.onProgress(ceil((remainingMillis.toInt()).toDouble() / 1000).toInt())
        }
    }

    /**
     * Truncates, unlike the rounded-up progress value: 2500 ms left reads 2 here but is reported
     * to listeners as 3.
     */
    override fun getRemainingSeconds(): Int {
        return (remainingMillis / 1000).toInt()
    }

    override fun pause() {
        if (state != RUNNING) return
        Logger.debug("TimeCountDown", "CountDownTimer pause!")
        listener?.onPause()

        handler.removeMessages(WHAT)

        remainingMillis = endMillis - System.currentTimeMillis()
        state = PAUSED
    }

    override fun start(duration: Int) {
        Logger.debug("TimeCountDown", "CountDownTimer start!")
        handler.removeMessages(WHAT)
        listener?.onStart()

        endMillis = System.currentTimeMillis() + duration * 1000
        startMillis = System.currentTimeMillis()
        state = RUNNING

        handler.sendMessage(handler.obtainMessage(WHAT))

    }

    /**
     * reset runs before onStop, so a listener reading getRemainingSeconds there sees 0, while
     * state still holds its old value.
     */
    override fun stop() {
        if (state != READY) {
            Logger.debug("TimeCountDown", "CountDownTimer stop!")
            reset()
            listener?.onStop()
            state = READY
        }
    }

}
