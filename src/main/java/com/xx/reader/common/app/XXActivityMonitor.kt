/*
 * Keeps a process-wide record of the most recently resumed activity, fed by lifecycle callbacks
 * registered on the Application. The companion object creates the single instance lazily through
 * instance. register must be called on it before currentActivity can hold anything. Created,
 * resumed, paused, stopped and destroyed events are also written to the log under tag.
 */
package com.xx.reader.common.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.qq.reader.component.logger.Logger

class XXActivityMonitor {
    var currentActivity :Activity?= null
    private var registered = false
    companion object{
        private val lazyInstance : Lazy<XXActivityMonitor> = lazy { XXActivityMonitor() }
        val instance : XXActivityMonitor
            get() = lazyInstance.value
        val tag = "XXActivityMonitor"
    }
    /**
     * The registered flag turns repeated calls into a no-op, so each instance adds its callback to
     * the Application at most once. The flag is a plain field read and written without locking.
     */
    fun register(app: Application){
        if(registered) return
        registered = true
        app.registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallback(){
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                Logger.i(tag,"onActivityCreated $activity")
            }

            override fun onActivityStarted(activity: Activity) {
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.i(tag,"onActivityResumed $activity")
                // Set on resume and cleared when that activity is destroyed, so this holds the
                // last resumed activity even after it is paused.
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                Logger.i(tag,"onActivityPaused $activity")
            }

            override fun onActivityStopped(activity: Activity) {
                Logger.i(tag,"onActivityStopped $activity")
            }

            override fun onActivityDestroyed(activity: Activity) {
                Logger.i(tag,"onActivityDestroyed $activity")
                // The identity comparison clears the field only when the destroyed activity is the
                // one stored. For example, if A resumes and then B resumes, destroying A leaves B
                // in place.
                if (currentActivity === activity) {
                    currentActivity = null
                }
            }
        })
    }

}
