/*
 * Holds an ordered pair of ints whose bounds are normalized at construction, so lower never
 * exceeds upper, with value equality over both bounds.
 */
package com.qq.reader.module.booksquare.utils

class IntRange(a: Int, b: Int) {
    var lower: Int = a
        private set

    var upper: Int = b
        private set

    /**
     * 校正顺序
     */
    init {
        // Swaps reversed input, so IntRange(5, 2) gets lower 2 and upper 5.
        if (a > b) {
            lower = b
            upper = a
        }
    }


    /**
     * Equality uses the normalized bounds, so IntRange(5, 2) equals IntRange(2, 5).
     */
    override fun equals(other: Any?): Boolean {

        if (this === other) {
            return true
        }

        if (other !is IntRange) {
            return false
        }

        if (lower != other.lower) {
            return false
        }

        return upper == other.upper
    }

    override fun hashCode(): Int {
        return 31 * lower + upper
    }

    override fun toString(): String {
        return "IntRange(lower=$lower, upper=$upper)"
    }

}
