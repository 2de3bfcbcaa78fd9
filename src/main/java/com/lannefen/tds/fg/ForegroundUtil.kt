package com.lannefen.tds.fg

import android.app.Activity
import android.app.Application
import com.lannefen.tds.fg.core.AppStateInfo
import com.lannefen.tds.fg.core.Config
import com.lannefen.tds.fg.core.ForegroundCore
import com.lannefen.tds.fg.core.LifeCycleHelper
import kotlin.jvm.JvmStatic

object ForegroundUtil {
    /**
     * init ForegroundUtil.
     * @param application, application.
     * @param config, config.
     */
    @JvmStatic
    fun init(application: Application, config: Config) {
        ForegroundCore.init(application, config)
    }

    /**
     * report exception to the configured exception listener.
     * @param message, extra info.
     * @param throwable, Throwable.
     */
    @JvmStatic
    fun reportException(message: String, throwable: Throwable) {
        // When the config has no exceptionListener, the report is dropped without any output.
        ForegroundCore.config.exceptionListener?.onException(message, throwable)
    }

    /**
     * limit the backstack size.
     * @param activity, activity.
     * @param limit, max count for backstack size.
     */
    @JvmStatic
    fun limitActivityCount(activity: Activity?, limit: Int) {
        // The limit is applied by ForegroundCore. A null activity is passed through unchanged.
        ForegroundCore.limitActivityCount(activity, limit)
    }

    /**
     * ignore component for fg-state compute.
     * @param componentName, component name.
     */
    @JvmStatic
    fun ignoreComponent(componentName: String) {
        ForegroundCore.ignoreComponent(componentName)
    }

    /**
     * register ActivityLifecycleCallbacks.
     * @param callback, callback.
     */
    @JvmStatic
    fun registerLifecycleCallback(callback: Application.ActivityLifecycleCallbacks) {
        LifeCycleHelper.registerActivityLifecycleCallbacks(callback)
    }

    /**
     * switch for debug mode.
     */
    @JvmStatic
    fun setDebugMode(open: Boolean) {
        ForegroundCore.setDebugMode(open)
    }

    @JvmStatic
    fun getAppStateInfo(): AppStateInfo {
        // This passes needRefresh = false, so the core is not asked to recompute the state before
        // returning it.
        return ForegroundCore.getAppStateInfo(needRefresh = false)
    }
}
