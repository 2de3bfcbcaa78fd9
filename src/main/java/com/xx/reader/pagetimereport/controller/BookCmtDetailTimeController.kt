/*
 * Reports read time for the book comment detail page. It keeps the base threshold and stat id but
 * sends readTime through putParam. When the nested argument bundle exists, it tags the event with
 * the book id, using "0" if the id is missing.
 */
package com.xx.reader.pagetimereport.controller

import com.qq.reader.common.stat.commstat.StatisticsManager

class BookCmtDetailTimeController : BaseTimeController() {

    companion object {
        const val REPORT_BOOK_CMT_READ_TIME = "BookCmtDetailReadTime"

        const val REPORT_TYPE_BOOK_CMT_DETAIL = 103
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
        
        // Without the nested bundle, no book id is set and only the time, name and type are sent.
        getArguments()?.let {
            builder.setBookId(it.getString(TIME_CONTROLLER_C_BID) ?: "0")
        }
        
        builder.commit()
    }

    override fun getReportName(): String = REPORT_BOOK_CMT_READ_TIME

    override fun getReportType(): Int = REPORT_TYPE_BOOK_CMT_DETAIL
}
