/*
 * Measures how long a page stays visible and reports the total when it stops. onStart clears the
 * totals, keeps the nested argument bundle and records the uptime. onStop adds the elapsed time,
 * caps it at the subclass maximum and then calls reportReadTime. Subclasses change the report
 * through that method and the name, type and min/max hooks, and onStart must come before onStop.
 */
package com.xx.reader.pagetimereport.controller

import android.os.Bundle
import android.os.SystemClock
import com.qq.reader.common.stat.commstat.StatisticsManager

open class BaseTimeController : ITimeController {

    companion object {
        const val TIME_CONTROLLER_ARGS = "TIME_REPORT_ARG"
        const val TIME_CONTROLLER_C_BID = "TIME_CONTROLLER_C_BID"
        const val TIME_CONTROLLER_C_CID = "TIME_CONTROLLER_C_CID"
        const val TIME_CONTROLLER_C_PID = "TIME_CONTROLLER_C_PID"
    }

    private var startTime: Long = 0

    private var readTime: Long = 0

    private var arguments: Bundle? = null

    override fun onStart(arguments: Bundle?) {
        resetTimer()
        if (arguments != null) {
            this.arguments = arguments.getBundle(TIME_CONTROLLER_ARGS)
        }
        // uptimeMillis pauses in deep sleep, so time the device spends asleep is not counted.
        startTime = SystemClock.uptimeMillis()
    }

    fun resetTimer(){
        readTime = 0
        startTime = 0
    }
    
    fun getArguments(): Bundle? {
        return arguments
    }

    fun getReadTime(): Long {
        return readTime
    }

    open fun reportReadTime() {
        // 小于指定时间不上报，直接拦截
        if (readTime <= getMinReadTime()) {
            return
        }

        val builder = StatisticsManager.getInstance().setStatId(120)
            .put("readTime", readTime)
            .setName(getReportName())
            .setType(getReportType())
        
        builder.commit()
    }

    override fun onStop() {
        // A startTime of 0 means no interval is open, so a second onStop adds nothing but reports
        // the kept total again.
        if (startTime > 0) {
            readTime += (SystemClock.uptimeMillis() - startTime)
            startTime = 0
        }
        // 有些上报有时间限制，这里处理下
        if (getMaxReadTime() != -1L && readTime > getMaxReadTime()) {
            readTime = getMaxReadTime()
        }
        reportReadTime()
    }

    open fun getReportName(): String = ""

    open fun getReportType(): Int = -1

    // 最长阅读时长，超过这个时间，上报按这个时长上报
    open fun getMaxReadTime(): Long = -1L

    // 最短阅读时长，不超过这个时间不上报
    open fun getMinReadTime(): Long = 3000L
}
