package com.xx.reader.newuser.exclusivepage

import com.qq.reader.statistics.data.DataSet
import com.qq.reader.statistics.data.IStatistical

internal object NewUserSearchStat : IStatistical {

    /**
     * Click stat for the search button, dt "button", did "search", x2 "3".
     */
    override fun collect(set: DataSet?) {
        set?.setData("dt", "button")
        set?.setData("did", "search")
        set?.setData("x2", "3")
    }
}
