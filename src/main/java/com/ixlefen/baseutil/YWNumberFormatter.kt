/*
 * Turns a nullable count into a short string using Chinese units: plain digits below 10000, tenths
 * of 万 below 10^8, and tenths of 亿 above that.
 */
package com.ixlefen.baseutil

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Kotlin万、亿数字格式化工具类
 *
 */
object YWNumberFormatter {

    /**
     * 格式化Long型计数
     * 例如：1_0000 -> 1.0万
     * example:
     * val strCount = YWNumberFormatter.formatCount(9_0000)
     */
    fun formatCount(int: Long?): String? {
        int ?: return null
        val bigDecimal = BigDecimal.valueOf(int)
        return when {
            // Negative counts also take this branch and are printed unchanged.
            int < 10000L -> {
                int.toString()
            }

            // Divides by 10000 and rounds HALF_UP to one decimal, e.g. 12345 gives 1.2万 and 99999
            // gives 10.0万.
            int < 100000L -> {
                "${bigDecimal.divide(BigDecimal(10000), 1, RoundingMode.HALF_UP).toPlainString()}万"
            }

            int < 100000000L -> {
                "${bigDecimal.divide(BigDecimal(10000), 1, RoundingMode.HALF_UP)}万"
            }

            else -> {
                "${bigDecimal.divide(BigDecimal(100000000), 1, RoundingMode.HALF_UP)
                    .toPlainString()}亿"
            }
        }
    }
}
