/*
 * No-op ActivityLifecycleCallbacks base, so subclasses like the one in XXActivityMonitor override
 * only the events they need.
 */
package com.xx.reader.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Open rather than abstract, so it can also be registered as-is.
 */
open class SimpleActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
