/*
 * Sits in front of the previous default uncaught-exception handler: on a crash it writes the
 * thread and throwable to a pre-created log file through CrashWriter, using the module list from
 * CrashTracker.moduleCache, then forwards the crash to the previous handler. createLogFile must
 * run before a crash for anything to be written. Forwarding is skipped when the previous handler's
 * class already appears on the current stack, and delayed by three seconds when that handler's
 * class name contains RuntimeInit.
 */
package com.ixlefen.component.crashtracker

import android.os.SystemClock
import android.util.Log
import com.ixlefen.component.crashtracker.cache.CrashWriter
import java.io.File

/**
 * 崩溃异常处理类
 */
internal class CrashHandler(oldHandler: Thread.UncaughtExceptionHandler?) :
    Thread.UncaughtExceptionHandler {
    /**
     * Stays null unless createLogFile made a new file; a null file means crashes are not written.
     */
    var logFile: File? = null // 保存崩溃文件
        private set
    /**
     * Null when no previous handler existed or it was itself a CrashHandler, so nothing is
     * forwarded then.
     */
    private var mOldHandler: Thread.UncaughtExceptionHandler? = null
    private var oldHandlerPkgName: String? = null
    /**
     * True when the previous handler's class name contains the RuntimeInit name; it selects the
     * delayed forwarding path.
     */
    private var isRuntimeInit = false

    init {
        val currentHandlerName = CrashHandler::class.java.name
        val oldHandlerName = oldHandler?.javaClass?.name
        // 避免重复注册同一个Crash
        val duplicatedRegisted = currentHandlerName == oldHandlerName
        // Comparing class names keeps one CrashHandler from chaining to another, which would
        // handle each crash twice.
        if (!duplicatedRegisted) {
            mOldHandler = oldHandler
            mOldHandler?.apply {
                oldHandlerPkgName = this.javaClass.name
                isRuntimeInit = oldHandlerPkgName?.contains("com.android.internal.os.RuntimeInit")
                    ?: false
            }
        }
    }

    fun createLogFile(ctDir: File) {
        try {
            // The name is the current time in milliseconds plus .log, giving each call a
            // time-stamped file.
            val file = File(ctDir, System.currentTimeMillis().toString() + Constant.SUFFIX)
            val parentFile = file.parentFile
            if (parentFile != null && !parentFile.exists()) {
                parentFile.mkdirs()
            }
            // An existing file with the same name, or a failed create, leaves logFile unchanged.
            if (!file.exists() && file.createNewFile()) this.logFile = file
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * Exceptions from writing and forwarding are caught and printed, and the previous handler is
     * dropped at the end.
     */
    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        // 监控 uncaughtException 内部耗时.
        val startNanos = SystemClock.elapsedRealtimeNanos()
        Log.d("uncaughtException", "before outer handle $thread")
        val anoStackList = Thread.currentThread().stackTrace // 当前调用栈
        // Set when any frame's class name contains the previous handler's class name, meaning this
        // call came through it; forwarding again would re-enter that handler.
        var filtered = false
        val anoPkgName = oldHandlerPkgName
        if (anoPkgName != null) {
            for (k in anoStackList) {
                val stackClzName = k.className
                if (stackClzName.contains(anoPkgName)) {
                    // 旧处理器已在调用栈中
                    filtered = true
                }
            }
        }
        val endNanos = SystemClock.elapsedRealtimeNanos()
        // Scan time is logged in nanoseconds and milliseconds, e.g. 2,500,000 ns is logged as 2.5
        // ms.
        val costNanos = endNanos - startNanos
        Log.d(
            "uncaughtException",
            "end check cost=${costNanos}纳秒 | ${costNanos / 1000f / 1000f}毫秒"
        )
        try {
            val logFile = logFile
            // Writing happens only when the log file exists as a value and is writable;
            // CrashWriter gets that file and the registered modules.
            val canWrite = (logFile != null && logFile.canWrite())
            if (canWrite) try {
                //todo make lateinit val
                val mModuleCache = CrashTracker.moduleCache

                val dynamicMonitorListActivity = mModuleCache.modeInfos
                val crashWriter = CrashWriter(dynamicMonitorListActivity, logFile!!)
                crashWriter.write(thread, throwable)
            } catch (exc: Exception) {
                exc.printStackTrace()
            }
            // For a RuntimeInit handler this branch is skipped, so the delayed call below is its
            // only forward, regardless of filtered.
            if (!filtered && !isRuntimeInit) { //未被处理过
                mOldHandler?.uncaughtException(thread, throwable)
            }
            if (isRuntimeInit) {// 系统默认处理器延迟后再交给它处理
                // The pause comes after the write above and before the system handler takes over.
                Thread.sleep(3000L)
                mOldHandler?.uncaughtException(thread, throwable)
            }
        } catch (exc: Exception) {
            exc.printStackTrace()
        }
        // Clearing the reference means a second call on this handler still writes but no longer
        // forwards.
        mOldHandler = null
    }
}
