/*
 * Multiplies elapsed animation time by a per-second speed to get whole-pixel scroll steps and
 * carries the leftover fraction to the next call; call reset() before the first step, because
 * lastTimeMillis starts at 0.
 */
package com.ixlefen.reader.framework.view.pageflip.scrollpage

import android.view.animation.AnimationUtils

class AutoReadScroller @JvmOverloads constructor(private var pixelsPerSecond: Float = 0f) {

    private var lastTimeMillis: Long = 0L
    private var scrollOffset = 0
    private var fractionalOffset = 0f

    fun computeScrollOffset(speed: Float): Int {
        val current = AnimationUtils.currentAnimationTimeMillis()
        // Example: with speed 60, 16 ms elapsed and threshold 0, distance is 0.96, so the call
        // returns 0; the next 16 ms gives 1.92, which returns 1 and carries 0.92.
        var distance = (current - lastTimeMillis).toInt() * speed / 1000 + fractionalOffset
        // 不足阈值的距离累计到下一次
        if (distance >= pixelsPerSecond) {
            scrollOffset = distance.toInt()
            fractionalOffset = distance - scrollOffset
        } else {
            fractionalOffset = distance
            scrollOffset = 0
        }
        lastTimeMillis = current
        return scrollOffset
    }


    fun reset() {
        lastTimeMillis = AnimationUtils.currentAnimationTimeMillis()
        scrollOffset = 0
        fractionalOffset = 0f
    }


}
