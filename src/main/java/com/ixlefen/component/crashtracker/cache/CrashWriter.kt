package com.ixlefen.component.crashtracker.cache

import com.ixlefen.component.crashtracker.entity.ModuleInfo
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

/**
 * Writes one crash as JSON into the process's log file: time, thread, message, stack and the
 * registered modules whose packages appear in the stack (those the crash is blamed on).
 */
internal class CrashWriter(private val modules: List<ModuleInfo>, private val logFile: File) {

    fun write(thread: Thread, throwable: Throwable) {
        val frames = ArrayList<StackTraceElement>()
        var cause: Throwable? = throwable
        while (cause != null && frames.size < 512) {
            frames.addAll(cause.stackTrace)
            cause = cause.cause.takeIf { it !== cause }
        }
        val blamed = JSONArray()
        modules.filter { module ->
            frames.any { frame -> module.pkgname.any { frame.className.startsWith(it) } }
        }.forEach { blamed.put(it.moduleName) }
        val json = JSONObject()
        json.put("timestamp", System.currentTimeMillis())
        json.put("thread", "${thread.name}#${thread.id}")
        json.put("errorMessage", throwable.toString())
        json.put("stackTrace", android.util.Log.getStackTraceString(throwable))
        json.put("modules", blamed)
        logFile.appendText(json.toString() + "\n")
    }
}
