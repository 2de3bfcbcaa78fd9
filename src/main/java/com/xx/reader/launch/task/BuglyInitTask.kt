/*
 * Sets up crash reporting once the user protocol is agreed. It passes a fixed version string,
 * device ID, channel, device model and build code to CrashReport, and gives the version and ID to
 * PMonitorManager too. It then registers a crash listener that notifies page crash listeners,
 * flushes the log and starts a log-upload service. Reporting starts only after all of this is set,
 * with native and ANR monitoring on.
 */
package com.xx.reader.launch.task

import android.app.Application
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import com.qq.reader.appconfig.Config
import com.qq.reader.common.config.CommonConfig
import com.qq.reader.common.report.PageCrashRegister
import com.qq.reader.common.utils.ChannelUtil
import com.qq.reader.component.logger.Logger
import com.tencent.feedback.eup.CrashHandleListener
import com.tencent.feedback.eup.CrashReport
import com.tencent.feedback.eup.CrashStrategyBean
import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor
import com.tencent.qmethod.pandoraex.monitor.RelationBootMonitor
import com.xx.reader.BuildConfig
import com.xx.reader.pmonitor.PMonitorManager

class BuglyInitTask(val application: Application, private val enabled: Boolean) : AbsInitTask() {
    private val appId = "YOUR_BUGLY_APP_ID"
    /**
     * Separate from the base class's private taskName, so the start and end lines from
     * AbsInitTask.run still log under "InitTask".
     */
    private val taskName = "BuglyInitTask"
    override fun doTask() {
        // An early return still lets executeTask mark the task done, so any waiting dependent goes
        // ahead even though crash reporting was never set up.
        if(!Config.isProtocolAgreed()) {
            Logger.i(taskName, "do task failed, not agreed user protocol.")
            return
        }
        Log.e(taskName, "doTask: 走新的bugly初始化逻辑 " + Thread.currentThread().name)
        // The same literal version is set on RMonitor property 103 in BuglyOAMonitorTask, so all
        // three places must change together.
        CrashReport.setProductVersion(application, "2.3.15.930")
        PMonitorManager.getInstance().setProductVersion("2.3.15.930")
        var unique = CommonConfig.SysConfig.getQimei(application)
        // A null or empty qimei becomes "unknown", so CrashReport and PMonitorManager always get a
        // non-empty ID.
        if (TextUtils.isEmpty(unique)) {
            unique = "unknown"
        }
        CrashReport.setDeviceId(application, unique)
        PMonitorManager.getInstance().setUniqueId(unique)
        val channel = ChannelUtil.getChannel(application)
        CrashReport.setAppChannel(application, channel)
        var deviceModel = DeviceInfoMonitor.getModel()
        // Same fallback for the model, so a device with no model still gets the fixed label.
        if (deviceModel == null || deviceModel.isEmpty()) {
            deviceModel = "unknown deviceModel"
        }
        Logger.i(taskName, "deviceModel = $deviceModel")
        CrashReport.setDeviceModel(application, deviceModel)
        CrashReport.setRdmUuid(BuildConfig.versionCode.toString())
        val crashHandler = object : CrashHandleListener() {
            // Writes the stack trace to the app log; returning null attaches no extra bytes to the
            // report.
            override fun getCrashExtraData(
                isNative: Boolean,
                crashType: String?,
                processName: String?,
                stackTrace: String?,
                pid: Int,
                timestamp: Long
            ): ByteArray? {
                Logger.e(taskName, "crashStack $stackTrace", true)
                return null
            }

            override fun onCrashHandleStart(isFromUser: Boolean) {
                Logger.i(taskName, "onCrashHandleStart")
                try {
                    // Each registered listener gets 1 for a user-reported crash and 0 otherwise,
                    // with empty strings for the other three arguments.
                    for (l in PageCrashRegister.getInstance().listeners) {
                        l.handleCrash(if (isFromUser) 1 else 0, "", "", "")
                    }
                    // The flush comes before the upload service starts, so buffered log lines are
                    // on disk before they are collected.
                    Logger.flush(true)
                    // The intent is pinned to this app's package, and the taskName extra
                    // "uploadlog" tells the service what to do.
                    val intent = Intent("com.xx.reader.crash_uploadlog")
                    intent.setPackage("com.xx.reader")
                    intent.putExtra("taskName", "uploadlog")
                    RelationBootMonitor.startService(application, intent)
                } catch (e: Exception) {
                    // Any failure here is only printed, so the reporting library's own crash
                    // handling continues.
                    e.printStackTrace()
                }
            }

            override fun onCrashSaving(
                isNative: Boolean,
                crashType: String?,
                processName: String?,
                stackTrace: String?,
                pid: Int,
                timestamp: Long,
                reason: String?,
                message: String?,
                extraData: String?,
                dumpFile: String?
            ): Boolean {
                return true
            }

            override fun onCrashHandleEnd(isFromUser: Boolean): Boolean {
                return false
            }

            override fun getCrashExtraMessage(
                isNative: Boolean,
                crashType: String?,
                processName: String?,
                stackTrace: String?,
                pid: Int,
                timestamp: Long
            ): String? {
                return null
            }
        }
        // The handler and monitor switches are set on the strategy before initCrashReport, which
        // is called last after every setter above.
        val strategy = CrashStrategyBean()
        strategy.isEnableNativeCrashMonitor = true
        strategy.isEnableANRCrashMonitor = true
        strategy.isEnableCatchAnrTrace = true
        strategy.setCrashHandler(crashHandler)
        CrashReport.initCrashReport(application, appId, false, strategy)
    }
}
