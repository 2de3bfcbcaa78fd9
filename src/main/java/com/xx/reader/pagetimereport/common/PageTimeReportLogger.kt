/*
 * Static debug and error log helpers, callable from Java, that write action and result pairs under
 * one fixed tag.
 */
package com.xx.reader.pagetimereport.common

import com.qq.reader.component.logger.Logger
import kotlin.jvm.JvmStatic

class PageTimeReportLogger {
    companion object {
        @JvmStatic
        fun logDebug(action: String?, result: String?) {
            Logger.d("XXMissionLogger", "action:$action, result:$result", true)
        }

        @JvmStatic
        fun logError(action: String?, result: String?) {
            Logger.e("XXMissionLogger", "action:$action, result:$result", true)
        }
    }
}
