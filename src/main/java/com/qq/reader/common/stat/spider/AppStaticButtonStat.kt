/*
 * Writes a button entry into a statistics data set: fixed dt and x2, did as given, and x5 or x6
 * only when set.
 */
package com.qq.reader.common.stat.spider

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

open class AppStaticButtonStat @JvmOverloads constructor(
        private val did: String,
        private val x5: String? = null,
        private val x6: String? = null) :
        IStatistical {

    /**
     * A null data set writes nothing.
     */
    override fun collect(dataSet: DataSet?) {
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
