/*
 * Sends crash-tracker events through YWLogReporter under tag crashTracker and version 1.0.0,
 * naming each event as eventName_moduleName, e.g. module_start_reader; module events carry empty
 * content.
 */
package com.ixlefen.component.crashtracker

import com.ixlefen.logreporter.YWLogReporter

class Reporter {
    companion object {
        fun reportModuleEvent(eventName: String, moduleCrash: String) {
            YWLogReporter.report("crashTracker", "1.0.0", "${eventName}_${moduleCrash}", "")
        }

        fun reportEventContent(eventName: String, moduleName: String, content: String) {
            YWLogReporter.report("crashTracker", "1.0.0", "${eventName}_${moduleName}", content)
        }
    }
}
