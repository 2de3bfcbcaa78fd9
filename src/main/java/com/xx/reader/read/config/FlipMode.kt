/*
 * Lists page-turn effects, each with a stored integer value, a display name and an id string;
 * findByValue maps a stored integer back to its effect.
 */
package com.xx.reader.read.config

/**
 * 翻页效果
 */
enum class FlipMode(val value: Int, val modeName: String, val did: String) {
    NONE(0, "无动效", "initial"),
    SIMPLE(1, "简约翻页", "simple"),
    SIMULATE(2, "仿真翻页", "simulation"),
    SLIDE_UPDOWN(3, "上下滚动", "pageup_pagedown");

    companion object {
        /**
         * Returns null for any integer outside 0 to 3, so callers must choose a fallback.
         */
        fun findByValue(value: Int): FlipMode? {
            if (value == NONE.value) return NONE
            if (value == SIMPLE.value) return SIMPLE
            if (value == SLIDE_UPDOWN.value) return SLIDE_UPDOWN
            if (value == SIMULATE.value) return SIMULATE
            return null
        }
    }
}
