/*
 * Holds a day and a dark color string and turns the one for the current mode into an Android color
 * int. A null value falls back to black in dark mode or white in day mode, and any string that
 * fails to parse is logged and gives white.
 */
package com.xx.reader.api.bean

import android.graphics.Color
import com.qq.reader.component.logger.Logger
import java.io.Serializable

data class DynamicColor(var dayColorValue: String? = "", var darkColorValue: String? = "") : Serializable {
    fun targetColor(isDark: Boolean): Int {
        var colorString = if (isDark) {
            darkColorValue?.trim() ?: "#000000"
        } else {
            dayColorValue?.trim() ?: "#FFFFFF"
        }
        return try {
            Color.parseColor(colorString)
        } catch (e: java.lang.Exception) {
            Logger.e("DynamicColor", e, true)
            Color.WHITE
        }
    }
}
