/*
 * Reports read time for the paragraph comment detail page with type 101. It uses the same
 * minimum-time check as the other comment reporters. It also adds cid and pid params next to the
 * book id, reading each from the nested argument bundle and defaulting to "0".
 */
package com.xx.reader.pagetimereport.controller

import com.qq.reader.common.stat.commstat.StatisticsManager

class ParaCmtDetailTimeController : BaseTimeController() {

    companion object {
        const val REPORT_PARA_CMT_DETAIL_READ_TIME = "ParaCmtDetailReadTime"

        const val REPORT_TYPE_PARA_CMT_DETAIL = 101
    }

    override fun reportReadTime() {
        // 小于指定时间不上报，直接拦截
        if (getReadTime() <= getMinReadTime()) {
            return
        }

        val builder = StatisticsManager.getInstance().setStatId(120)
            .putParam("readTime", getReadTime())
            .setName(getReportName())
            .setType(getReportType())
        
        // Without the nested bundle, none of the three ids are sent.
        getArguments()?.let {
            builder.setBookId(it.getString(TIME_CONTROLLER_C_BID) ?: "0")
            builder.putParam("cid", it.getString(TIME_CONTROLLER_C_CID) ?: "0")
            builder.putParam("pid", it.getString(TIME_CONTROLLER_C_PID) ?: "0")
        }
        
        builder.commit()
    }

    override fun getReportName(): String = REPORT_PARA_CMT_DETAIL_READ_TIME

    override fun getReportType(): Int = REPORT_TYPE_PARA_CMT_DETAIL
}
