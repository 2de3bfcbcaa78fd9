/*
 * Supplies the page statistics for the new-user first-open page: the pdid "newuser_firstopen_page"
 * plus an x2 value of "0".
 */
package com.xx.reader.newuser.exclusivepage

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

internal object NewUserFirstOpenStat : IStatistical {

    override fun collect(set: DataSet?) {
        set?.setData("pdid", "newuser_firstopen_page")
        set?.setData("x2", "0")
    }
}
