/*
 * Contract shared by the timed and tick-counted countdowns that the auto-close manager drives.
 */
package com.ixlefen.ting.tts.timer

interface ICountDown {

    fun tick()

    fun getRemainingSeconds():Int

    fun pause()

    fun start(duration:Int)

    fun stop()

}
