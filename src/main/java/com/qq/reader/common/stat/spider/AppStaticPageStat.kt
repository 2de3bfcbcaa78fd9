/*
 * Writes a page entry into a statistics data set: pdid, fixed dt and x2, and x5 or x6 only when
 * non-null.
 */
package com.qq.reader.common.stat.spider

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

open class AppStaticPageStat @JvmOverloads constructor(
        private val pdid: String,
        private val x5: String? = null,
        private val x6: String? = null) :
        IStatistical {

    override fun collect(dataSet: DataSet?) {
        dataSet?.put("pdid", pdid)
        dataSet?.put("dt", "page")
        // x2 here is 0, matching RDMStatMapUtil.getZeroParams.
        dataSet?.put("x2", "0")
        x5?.let {
            dataSet?.put("x5", it)
        }
        x6?.let {
            dataSet?.put("x6", it)
        }
    }
}
