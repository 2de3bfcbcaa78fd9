/*
 * Writes cl, did from advId, and fixed dt and x2 values into a statistics data set.
 */
package com.qq.reader.common.stat.spider

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

open class AppStaticAdvStat @JvmOverloads constructor(
    private val advId: String,
    private val cl: String
) :
    IStatistical {

    /**
     * A null data set writes nothing.
     */
    override fun collect(dataSet: DataSet?) {
        dataSet?.put("cl", cl)
        dataSet?.put("dt", "aid")
        dataSet?.put("did", advId)
        dataSet?.put("x2", "3")
    }
}
