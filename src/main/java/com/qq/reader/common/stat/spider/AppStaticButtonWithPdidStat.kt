/*
 * Writes the same entries as AppStaticButtonStat, plus a pdid: fixed dt and x2, pdid and did as
 * given, and x5 or x6 only when non-null.
 */
package com.qq.reader.common.stat.spider

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

open class AppStaticButtonWithPdidStat @JvmOverloads constructor(
        private val pdid: String,
        private val did: String,
        private val x5: String? = null,
        private val x6: String? = null
               ) : IStatistical {

    /**
     * A null data set writes nothing.
     */
    override fun collect(dataSet: DataSet?) {
        dataSet?.put("pdid", pdid)
        dataSet?.put("dt", "button")
        dataSet?.put("did", did)
        dataSet?.put("x2", "3")
        x5?.let {
            dataSet?.put("x5", it)
        }
        x6?.let {
            dataSet?.put("x6", it)
        }
    }

}
