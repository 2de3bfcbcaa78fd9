/*
 * Writes a card entry into a statistics data set: fixed dt and x2, did as given, and x5 or x6 only
 * when non-null.
 */
package com.qq.reader.common.stat.spider

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

open class AppStaticCardStat @JvmOverloads constructor(
        private val did: String,
        private val x5: String? = null,
        private val x6: String? = null) :
        IStatistical {

    override fun collect(dataSet: DataSet?) {
        dataSet?.put("dt", "card")
        dataSet?.put("did", did)
        // The x2 value here is 4, unlike the button stats' 3.
        dataSet?.put("x2", "4")
        x5?.let {
            dataSet?.put("x5", it)
        }
        x6?.let {
            dataSet?.put("x6", it)
        }
    }
}
