/*
 * Persists the crash-tracking switch as 1 or 0 in private shared preferences; CrashTracker reads
 * it when it initialises.
 */
package com.ixlefen.component.crashtracker

import android.content.Context

class CrashToggle {
    companion object {
        fun setCrashEnabled(context: Context?, enabled: Boolean?) {
            if (context == null) return
            context.getSharedPreferences(spKey, Context.MODE_PRIVATE)
                .edit()
                .putInt(openKey, if (enabled == true) 1 else 0)
                .commit()
        }

        /**
         * A null context reads false, and a missing value reads as 0, so tracking is off by
         * default.
         */
        fun isCrashEnabled(context: Context?): Boolean {
            if (context == null) return false
            return 1 == context.getSharedPreferences(spKey, Context.MODE_PRIVATE)
                .getInt(openKey, 0)
        }

        var spKey = "CRASH_SP"
        var openKey = "CRASH_OPEN"
    }
}
