package com.xx.reader.newuser.exclusivepage

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

internal object NewUserSearchStat : IStatistical {

    /**
     * Click stat for the search button, did "search", x2 "3".
     */
    override fun collect(set: DataSet?) {
        set?.addKey("dt")
        set?.setData("did", "search")
        set?.setData("x2", "3")
    }
}
