/*
 * The tracker receives lifecycle events through LifeCycleHelper. It keeps the identity hashes of
 * started activities that are not ignored and publishes a new AppStateInfo on each change. It also
 * keeps weak references to created activities, which limitActivityCount searches. init may run
 * again, but later calls only replace config.
 */
package com.lannefen.tds.fg.core

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.util.Log
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Computes whether the app is in the foreground from the activities' lifecycle (components named
 * through ignoreComponent do not count), keeps the created activities for the back-stack limit and
 * holds the config.
 */
object ForegroundCore {

    var config: Config = Config()
        private set

    private var debugMode = false
    private var initialized = false
    private val ignoredComponents = CopyOnWriteArraySet<String>()
    /**
     * These are identity hash codes rather than activities, so this set holds no reference to any
     * activity.
     */
    private val startedActivities = CopyOnWriteArraySet<Int>()
    private val createdActivities = CopyOnWriteArrayList<WeakReference<Activity>>()

    /**
     * Volatile, so readers on other threads see the latest published state; each state is a new
     * immutable AppStateInfo.
     */
    @Volatile
    private var appStateInfo = AppStateInfo(false, 0)

    private val tracker = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            createdActivities.add(WeakReference(activity))
        }

        override fun onActivityStarted(activity: Activity) {
            if (!isIgnored(activity)) {
                startedActivities.add(System.identityHashCode(activity))
                refreshState()
            }
        }

        override fun onActivityStopped(activity: Activity) {
            // remove returns false for ignored or untracked activities, so only activities that
            // were counted trigger a refresh.
            if (startedActivities.remove(System.identityHashCode(activity))) {
                refreshState()
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            // This also prunes references the garbage collector has already cleared.
            createdActivities.removeAll { it.get() == null || it.get() === activity }
        }

        override fun onActivityResumed(activity: Activity) {}

        override fun onActivityPaused(activity: Activity) {}

        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    fun init(application: Application, config: Config) {
        this.config = config
        // Registering only once keeps repeated init calls from doubling the callbacks, while
        // config is still replaced each time.
        if (!initialized) {
            initialized = true
            application.registerActivityLifecycleCallbacks(LifeCycleHelper)
            LifeCycleHelper.registerActivityLifecycleCallbacks(tracker)
        }
    }

    /**
     * Keeps at most limit live activities of the activity's class: the oldest ones beyond it are
     * finished.
     */
    fun limitActivityCount(activity: Activity?, limit: Int) {
        if (activity == null || limit < 0) {
            return
        }
        // Activities that are already finishing don't count toward the limit.
        val sameClass = createdActivities.mapNotNull { it.get() }
            .filter { it.javaClass == activity.javaClass && !it.isFinishing }
        // The list keeps creation order, so the oldest instances go first: with 5 live instances
        // and a limit of 3, the first 2 finish. A limit of 0 finishes every live instance,
        // including the one passed in.
        val excess = sameClass.size - limit
        if (excess > 0) {
            sameClass.take(excess).forEach {
                log("limitActivityCount | finish ${it.javaClass.name}")
                it.finish()
            }
        }
    }

    fun ignoreComponent(componentName: String) {
        ignoredComponents.add(componentName)
    }

    fun setDebugMode(open: Boolean) {
        debugMode = open
    }

    /**
     * With needRefresh, the state is recomputed from the current set first; without it, the last
     * published state is returned.
     */
    fun getAppStateInfo(needRefresh: Boolean): AppStateInfo {
        if (needRefresh) {
            refreshState()
        }
        return appStateInfo
    }

    private fun isIgnored(activity: Activity): Boolean {
        return ignoredComponents.contains(activity.javaClass.name)
    }

    private fun refreshState() {
        val count = startedActivities.size
        // For example, 2 started activities give foreground true with a count of 2, and 0 gives
        // background with a count of 0.
        appStateInfo = AppStateInfo(count > 0, count)
        log("refreshState | foreground=${count > 0}, started=$count")
    }

    private fun log(message: String) {
        if (debugMode) {
            Log.d("ForegroundCore", message)
        }
    }
}
