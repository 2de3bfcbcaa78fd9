/*
 * Holds a weak handle to the open read-aloud screen so that other code can close it. register
 * stores or clears the handle, and finishTtsActivity finishes the screen and drops the handle.
 */
package com.xx.reader.ttsplay

import android.app.Activity
import java.lang.ref.WeakReference

class FinishXxTtsActUtil {

    companion object {
        /**
         * A weak reference lets the screen be garbage-collected. A null argument to register
         * clears the handle.
         */
        private var ttsActivity: WeakReference<Activity>? = null

        /** The read-aloud screen registers itself here while it is open. */
        @JvmStatic
        fun register(activity: Activity?) {
            ttsActivity = activity?.let { WeakReference(it) }
        }

        @JvmStatic
        fun finishTtsActivity() {
            ttsActivity?.get()?.finish()
            ttsActivity = null
        }
    }
}
