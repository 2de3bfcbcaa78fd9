/*
 * Fills a statistics data set for a book: fixed dt and x2, did from bid, then each optional field
 * only when it is non-null.
 */
package com.qq.reader.common.stat.spider

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

open class AppStaticBookStat @JvmOverloads constructor(
    private val bid: String,
    private val x5: String? = null,
    private val params: String? = null,
    private val x6: String? = null,
    private val cl: String? = null
) :
    IStatistical {

    override fun collect(dataSet: DataSet?) {

        dataSet?.put("dt", "bid")
        dataSet?.put("did", bid)
        dataSet?.put("x2", "2")

        x5?.let {
            dataSet?.put("x5", it)
        }

        x6?.let {
            dataSet?.put("x6", it)
        }

        // params is not stored as given but wrapped, so "abc" is written under param as
        // "stat_params=abc".
        params?.let {
            dataSet?.put("param", "stat_params=$it")
        }

        cl?.let {
            dataSet?.put("cl", it)
        }
    }
}
