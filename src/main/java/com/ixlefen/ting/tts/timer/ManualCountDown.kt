/*
 * Counts down in steps supplied from outside rather than by clock time. start sets the number of
 * steps, and each tick while running consumes one and reports what is left. The last tick reports
 * finish and returns the countdown to READY.
 */
package com.ixlefen.ting.tts.timer

class ManualCountDown:ICountDown {


    companion object {
        private const val READY = 0
        private const val RUNNING = 1
        private const val PAUSED = 2
    }

    private var totalCount = 0
    private var tickCount = 0

    private var state = READY

    private var listener :IStateListener?=null

    private fun reset(){
        totalCount = 0
        tickCount  = 0
        state      = READY
    }

    override fun tick() {
        if(state != RUNNING) return

        // The counter is incremented before the comparison: after start(3), ticks report 2, then
        // 1, and the third tick finishes.
        if(totalCount <= ++tickCount){
            listener?.onFinish()
            reset()
        }else{
            listener?.onProgress(getRemainingSeconds())
        }
    }

    override fun getRemainingSeconds():Int{
        return totalCount - tickCount
    }

    fun setStateListener(listener: IStateListener?){
        this.listener = listener
    }

    override fun pause() {
        // Fires no callback, and only start leaves PAUSED, by beginning afresh.
        if(state != RUNNING) return
        state = PAUSED
    }

    override fun start(duration:Int) {
        reset()
        listener?.onStart()
        // A duration of zero or less reports start and then finish at once, and the countdown
        // stays READY.
        if(duration <= 0) {
            listener?.onFinish()
            return
        }
        totalCount = duration
        state      = RUNNING

        listener?.onProgress(getRemainingSeconds())

    }

    override fun stop() {
        if(state == READY) return
        listener?.onStop()
        reset()
    }

}
