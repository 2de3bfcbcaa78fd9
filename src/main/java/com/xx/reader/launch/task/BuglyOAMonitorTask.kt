/*
 * Starts RMonitor in stable mode at most once per task instance, and only after the user protocol
 * is agreed. Before starting, it sets properties by numeric key: the application, two app IDs, the
 * logged-in user's loginApi, a fixed version, a device ID and a debug level.
 */
package com.xx.reader.launch.task

import android.app.Application
import android.text.TextUtils
import com.qq.reader.appconfig.Config
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.component.logger.Logger
import com.qq.reader.login.client.api.define.LoginManager
import com.tencent.rmonitor.RMonitor
import com.tencent.rmonitor.RMonitorConstants

class BuglyOAMonitorTask (private val application: Application, private val enabled: Boolean) : AbsInitTask() {
    private val taskName = "BuglyOAMonitorTask"
    /**
     * Per-instance flag that is not synchronized; it is set before any property call, so an
     * exception later still blocks a retry on this instance.
     */
    private var initialized = false
    override fun doTask() {
        // Returns before the flag is set, so this instance can run the setup on a later doTask
        // call once the protocol is agreed.
        if (!Config.isProtocolAgreed()) {
            Logger.i(taskName, "do task failed, not agreed user protocol.")
            return
        }
        if (initialized) {
            return
        }
        Logger.i(taskName, "current thread = " + Thread.currentThread().name)
        initialized = true
        // Numeric RMonitor property keys
        RMonitor.setProperty(107, application)
        RMonitor.setProperty(100, "YOUR_RMONITOR_APP_ID")
        RMonitor.setProperty(101, "YOUR_BUGLY_APP_ID")
        RMonitor.setProperty(
            102,
            LoginManager.getLoginUser().loginApi
        )
        RMonitor.setProperty(103, "2.3.15.930")
        val qimei = CommonConfig.SysConfig.getQimei(application)
        // An empty qimei becomes "unknown", matching the device ID fallback in BuglyInitTask.
        RMonitor.setProperty(
            106, if (!TextUtils.isEmpty(qimei)) {
                qimei
            } else {
                "unknown"
            }
        )
        RMonitor.setProperty(104, RMonitorConstants.LEVEL_DEBUG)
        // Runs only after every property, including the level, has been set.
        RMonitor.startMonitors(RMonitorConstants.MODE_STABLE)
    }
}
