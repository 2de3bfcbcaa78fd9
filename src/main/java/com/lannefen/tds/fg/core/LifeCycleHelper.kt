/*
 * Fans each activity lifecycle event out to a list of listeners, so one registration with the
 * application can serve many. Listeners join through the static register method and are then
 * called for every later event.
 */
package com.lannefen.tds.fg.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The one lifecycle listener ForegroundCore registers on the application; it hands every activity
 * event on to the callbacks registered here, in the order they were registered.
 */
object LifeCycleHelper : Application.ActivityLifecycleCallbacks {

    /**
     * Copy-on-write, so each forEach walks a snapshot: a callback that registers another during
     * dispatch causes no ConcurrentModificationException, and the newcomer only sees later events.
     */
    private val callbacks = CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>()

    /**
     * Lets Java callers write LifeCycleHelper.registerActivityLifecycleCallbacks without going
     * through INSTANCE.
     */
    @JvmStatic
    fun registerActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        // Registering an equal callback again keeps a single entry, so it is not invoked twice per
        // event.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityStarted(activity: Activity) {
        callbacks.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        callbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        callbacks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        callbacks.forEach { it.onActivityStopped(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        callbacks.forEach { it.onActivityDestroyed(activity) }
    }
}
