/*
 * Raises speeds below 0.1 to 0.1, and other speeds pass unchanged.
 */
package com.ixlefen.ting.tts.utils

object SpeedUtil {

    fun clampSpeed(speed: Float): Float {
        val minSpeed = 0.1f
        if (speed < minSpeed)
            return minSpeed
        return speed
    }
}
