/*
 * Gives the started and save-instance-state callbacks empty default bodies, so implementers only
 * override what they use.
 */
package com.xx.reader.ttsplay.miniplayer

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface ActivityLifecycleCallbackAdapter : Application.ActivityLifecycleCallbacks {
    override fun onActivityStarted(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
