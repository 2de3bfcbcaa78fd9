/*
 * Tracks the last resumed Activity through one shared instance that registers a lifecycle callback
 * with the Application and logs each event. register must run before currentActivity means
 * anything, and a second call on the same instance does nothing.
 */
package com.xx.reader.app

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.qq.reader.component.logger.Logger

/**
 * Desc: 监控 Activity
 */

class XXActivityMonitor {

    /**
     * 当前页面
     */
    var currentActivity: Activity? = null

    /**
     * Application.ActivityLifecycleCallbacks 注册是否finish，调用过一次之后不再调用避免多次调用
     */
    private var mIsRegisterFinish = false

    companion object {

        val TAG = "XXActivityMonitor"

        /**
         * lazy is synchronized by default, so concurrent first reads still build only one monitor.
         */
        val instance: XXActivityMonitor by lazy { XXActivityMonitor() }
    }

    /**
     * 应用的生命周期
     */
    fun register(app: Application) {
        if (mIsRegisterFinish) {
            return
        }
        // Set before registering, so a repeated call cannot add a second callback that would log
        // each event twice.
        mIsRegisterFinish = true
        app.registerActivityLifecycleCallbacks(object : SimpleActivityLifecycleCallback() {

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                Logger.i(TAG, "onActivityCreated $activity")
            }

            override fun onActivityResumed(activity: Activity) {
                Logger.i(TAG, "onActivityResumed $activity")
                // This holds the last resumed activity and is cleared when that activity is
                // destroyed.
                currentActivity = activity
            }

            override fun onActivityPaused(activity: Activity) {
                Logger.i(TAG, "onActivityPaused $activity")
            }

            override fun onActivityStopped(activity: Activity) {
                Logger.i(TAG, "onActivityStopped $activity")
            }

            override fun onActivityDestroyed(activity: Activity) {
                Logger.i(TAG, "onActivityDestroyed $activity")
                // Identity check: if A is resumed, then B, then A is destroyed, currentActivity
                // stays B.
                if (currentActivity === activity) {
                    currentActivity = null
                }
            }

            override fun onActivityStarted(activity: Activity) {
            }

        })
    }

}
