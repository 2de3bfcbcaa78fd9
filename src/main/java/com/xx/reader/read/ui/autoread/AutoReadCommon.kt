/*
 * Holds shared auto-read values: a level range, ten font sizes scaled to pixels, and a helper that
 * turns window flags for keep-screen-on and keyguard dismissal on or off together.
 */
package com.xx.reader.read.ui.autoread

import android.content.res.Resources
import android.view.Window
import android.view.WindowManager

object AutoReadCommon {
    val levelRange = 1..10

    val fontSizes: Array<Float>

    init {
        val density = Resources.getSystem().displayMetrics.density
        // Each dp value is multiplied by the system density, so at density 3 the first entry is
        // 18px and the last is 288px.
        fontSizes = arrayOf(
            6f * density,
            12f * density,
            18f * density,
            24f * density,
            30f * density,
            36f * density,
            48f * density,
            60f * density,
            78f * density,
            96f * density
        )
    }

    fun setKeepScreenOn(window: Window?, keep: Boolean) {
        if (keep) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window?.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        } else {
            window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
            window?.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }
    }
}
