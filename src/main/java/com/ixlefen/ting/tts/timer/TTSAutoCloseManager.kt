/*
 * Drives auto-close through one of two countdowns, by elapsed time or by counted ticks, keeping at
 * most one active. A single internal listener is attached to both countdowns and relays every
 * event to the registered listeners. On finish or stop it also clears the active countdown and
 * duration, so getCloseType falls back to CLOSE_BY_NONE.
 */
package com.ixlefen.ting.tts.timer

class TTSAutoCloseManager:IAutoCloseManager {


    private var activeCountDown:ICountDown? = null

    private var timeCountDown =  TimeCountDown()
    private var manualCountDown = ManualCountDown()

    var duration = 0

    private val listeners = mutableListOf<IStateListener>()

    private fun selectCountDown(type:Int):ICountDown?{
        return when(type){
            CLOSE_BY_TIME    -> timeCountDown
            CLOSE_BY_MANUAL  -> manualCountDown
            else             -> null
        }
    }

    private fun typeOf(countDown: ICountDown?):Int{
        return when(countDown){
            timeCountDown   -> CLOSE_BY_TIME
            manualCountDown -> CLOSE_BY_MANUAL
            else            -> CLOSE_BY_NONE
        }
    }

    init {
        val stateListener = object :IStateListener{
            override fun onFinish() {
                listeners.forEach {
                    it.onFinish()
                }
                activeCountDown = null
                duration = 0
            }

            override fun onPause() {
                listeners.forEach {
                    it.onPause()
                }
            }

            override fun onProgress(progress: Int) {
                listeners.forEach {
                    it.onProgress(progress)
                }
            }

            override fun onStart() {
                listeners.forEach {
                    it.onStart()
                }
            }

            override fun onStop() {
                listeners.forEach {
                    it.onStop()
                }
                activeCountDown = null
                duration = 0
            }

        }


        timeCountDown.listener = stateListener
        manualCountDown.setStateListener(stateListener)

    }

    fun clearListeners(){
        listeners.clear()
    }

    fun addListener(listener: IStateListener){
        // Duplicates are ignored, so each listener is called once per event.
        if(!listeners.contains(listener)){
            listeners.add(listener)
        }
    }

    fun removeListener(listener: IStateListener){
        listeners.remove(listener)
    }


    fun tick(){
        activeCountDown?.tick()
    }

    fun getCloseType():Int{
        return typeOf(activeCountDown)
    }

    fun getRemaining():Int{
        return activeCountDown?.getRemainingSeconds() ?: 0
    }

    fun pause(){
        activeCountDown?.pause()
    }

    /**
     * Switching types stops the old countdown first, which fires onStop to listeners. The same
     * type is simply restarted, since both countdowns reset inside start, and an unknown type
     * leaves nothing active. duration is stored before start so that an immediate onFinish, as
     * ManualCountDown gives for a duration of zero or less, can clear it.
     */
    fun startCountDown(type:Int,duration:Int){
        if(getCloseType() != type) {
            activeCountDown?.stop()
        }
        val countDown = selectCountDown(type)
        activeCountDown = countDown
        this.duration = duration
        countDown?.start(duration)
    }

    fun stop(){
        // The explicit null covers a countdown already in READY, whose stop fires no onStop.
        activeCountDown?.stop()
        activeCountDown = null
    }

    companion object{
        const val CLOSE_BY_NONE   = 0
        const val CLOSE_BY_TIME   = 1
        const val CLOSE_BY_MANUAL = 2
    }

}
