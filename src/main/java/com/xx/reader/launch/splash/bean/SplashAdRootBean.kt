/*
 * Pairs a slot id with its ad list, the same pid and ads keys that requestSplashAd reads.
 */
package com.xx.reader.launch.splash.bean

import com.xx.reader.common.IgnoreProguard

//开屏广告的实体类型
class SplashAdRootBean : IgnoreProguard() {
    var pid: Int? = null
    var ads: List<SplashAdItemBean>? = null
    override fun toString(): String {
        return "SplashAdRootBean(pid=$pid, ads=$ads)"
    }
}
