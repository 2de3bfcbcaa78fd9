/*
 * Writes a dialog entry into a statistics data set: pdid, a fixed x2, and x5 or x6 only when
 * non-null.
 */
package com.qq.reader.common.stat.spider

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

open class AppStaticDialogStat @JvmOverloads constructor(
        private val pdid: String,
        private val x5: String? = null,
        private val x6: String? = null) :
        IStatistical {

    /**
     * No dt or did entry is written here.
     */
    override fun collect(dataSet: DataSet?) {
        dataSet?.put("pdid", pdid)
        dataSet?.put("x2", "1")
        x5?.let {
            dataSet?.put("x5", it)
        }
        x6?.let {
            dataSet?.put("x6", it)
        }
    }
}
