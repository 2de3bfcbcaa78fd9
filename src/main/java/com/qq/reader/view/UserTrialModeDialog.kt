package com.qq.reader.view

import android.app.Activity
import com.xx.reader.app.TrailModeHandler

/**
 * The trial-mode gate of a screen that trial users may not use: outside trial mode the screen goes
 * on at once (state 0); in trial mode the trial dialog asks, and a user who stays in trial mode
 * gets state -1 (the screen closes), one who leaves it state 0.
 */
object UserTrialModeDialog {

    abstract class StateListener {
        abstract fun onState(state: Int)
    }

    @JvmStatic
    fun checkTrialMode(activity: Activity, listener: StateListener) {
        if (!TrailModeHandler.isTrailMode()) {
            listener.onState(0)
            return
        }
        TrailModeHandler.showTrailDialogA(activity, object : TrailModeHandler.Callback {
            override fun onResult(confirm: Boolean) {
                listener.onState(if (confirm) -1 else 0)
            }
        })
    }
}
