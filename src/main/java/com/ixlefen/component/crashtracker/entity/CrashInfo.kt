/*
 * Mutable record of one crash: when it happened, two stack traces, thread info, involved modules,
 * error message and app version.
 */
package com.ixlefen.component.crashtracker.entity

internal class CrashInfo {
    var timestamp: Long = 0
    var stackTrace: ArrayList<StackTraceElement> = arrayListOf()
    var threadStack: ArrayList<StackTraceElement> = arrayListOf()
    var threadInfo: ThreadInfo = ThreadInfo("", "")
    var modules: ArrayList<ModuleInfo> = arrayListOf()
    var errorMessage: String = ""
    var appVersion: String = ""
}
