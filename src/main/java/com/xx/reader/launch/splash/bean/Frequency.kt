package com.xx.reader.launch.splash.bean

import com.xx.reader.common.IgnoreProguard

//广告频次规则（时间跟次数的组合）
class Frequency : IgnoreProguard() {
    /**
     * SplashHandler treats null period or times as 1, meaning no cap.
     */
    var period: Int? = null//频次时间范围 1一直有效 2一辈子有效 3每天有效 4每周有效 5每月有效 6每年有效
    var times: Int? = null//频次数（在频次时间范围内的展示次数要符合这个数） 默认1次
    override fun toString(): String {
        return "Frequency(period=$period, times=$times)"
    }
}
