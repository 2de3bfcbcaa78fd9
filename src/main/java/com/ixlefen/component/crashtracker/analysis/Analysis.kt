package com.ixlefen.component.crashtracker.analysis

import com.ixlefen.component.crashtracker.Constant
import com.ixlefen.component.crashtracker.Reporter
import org.json.JSONObject
import java.io.File

/**
 * At start: reads the crash logs that earlier runs left in crashDir, reports each crash for every
 * module it is blamed on (module_crash_<module>, the crash JSON as content), and deletes them.
 * The log file of the current run is left alone.
 */
internal class Analysis(private val crashDir: File, private val currentLog: File?) {

    fun analyze() {
        val files = crashDir.listFiles { f -> f.isFile && f.name.endsWith(Constant.SUFFIX) } ?: return
        for (file in files) {
            if (file == currentLog) continue
            try {
                file.readLines().filter { it.isNotBlank() }.forEach { line ->
                    val modules = JSONObject(line).optJSONArray("modules")
                    if (modules != null) {
                        for (i in 0 until modules.length()) {
                            Reporter.reportEventContent(MODULE_CRASH, modules.getString(i), line)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            file.delete()
        }
    }

    companion object {
        const val MODULE_CRASH = "module_crash"
    }
}
