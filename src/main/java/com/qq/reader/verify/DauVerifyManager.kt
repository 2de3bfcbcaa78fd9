/*
 * Sends a verify-start event from an IO task, resending it with doubling waits while the id is
 * missing, and sends background events directly.
 */
package com.qq.reader.verify

import com.qq.reader.common.utils.RDMUtil
import com.xx.reader.ReaderApplication
import com.ixlefen.component.rdm.RDM
import com.ixlefen.component.task.ReaderTaskHandler
import com.ixlefen.component.task.ordinal.ReaderIOTask
import kotlin.math.pow

object DauVerifyManager {

    @JvmStatic
    fun reportVerifyStart() {
        ReaderTaskHandler.getInstance().addTask(ReaderIOTask(object : AutoRetryRunnable("event_verify_start") {
            private val maxRetries = 9

            override fun computeDelay(attempt: Int): Long {
                val id = RDMUtil.getOstarId()
                val token = RDMUtil.getOstarToken()
                val statMap = LinkedHashMap<String, String>()
                statMap["origin"] = id ?: ""
                // A null id sends an empty origin4, and a present id sends the token only when
                // that is non-null; otherwise origin4 is left out.
                if (id == null) {
                    statMap["origin4"] = ""
                } else if (token != null) {
                    statMap["origin4"] = token
                }
                statMap["origin2"] = attempt.toString()
                // Each call sends a report, the last one too. While the id is null or empty,
                // attempts 0 to 8 wait 1000, 2000 … 256000 ms, and attempt 9 returns 0, so at most
                // 10 reports go out.
                RDM.statRealTime("event_verify_start", statMap, ReaderApplication.getApplicationImp())
                // Back off exponentially while the id is still missing
                return if (id.isNullOrEmpty() && attempt < maxRetries) {
                    (1000.0 * (2.0.pow(attempt))).toLong()
                } else {
                    0L
                }
            }
        }))
    }

    @JvmStatic
    fun reportBackground() {
        RDM.statRealTime("event_verify_background", null, ReaderApplication.getApplicationImp())
    }
}
