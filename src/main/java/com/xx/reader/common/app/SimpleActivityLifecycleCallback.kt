/*
 * Implements every Application.ActivityLifecycleCallbacks method with an empty body. A subclass,
 * such as the anonymous one that XXActivityMonitor registers, can then override only the callbacks
 * it needs. The class is open so it can be extended.
 */
package com.xx.reader.common.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

open class SimpleActivityLifecycleCallback :Application.ActivityLifecycleCallbacks{
    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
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
