/*
 * Lists five line-spacing levels from smallest to biggest, stored as integers 0 to 4; findByValue
 * turns a stored integer back into its level.
 */
package com.xx.reader.read.config

/**
 * 行间距
 */
enum class LineSpacing(val value: Int, val lineSpacingName: String) {
    SMALLEST(0, "最小"),
    SMALLER(1, "较小"),
    MEDIUM(2, "适中"),
    BIGGER(3, "较大"),
    BIGGEST(4, "最大");

    companion object {
        /**
         * Any integer outside 0 to 4, such as 5 or -1, yields null.
         */
        fun findByValue(value: Int): LineSpacing? {
            if (value == SMALLEST.value) return SMALLEST
            if (value == SMALLER.value) return SMALLER
            if (value == MEDIUM.value) return MEDIUM
            if (value == BIGGER.value) return BIGGER
            if (value == BIGGEST.value) return BIGGEST
            return null
        }
    }
}
