/*
 * A serializable map of per-ad save records keyed by Int, plus a time.
 */
package com.xx.reader.launch.splash.bean

import java.io.Serializable

//串行保存全部 开屏广告 记录展示天数和次数的实体
class SplashAdSaveBean : Serializable {
    var hashMap: HashMap<Int, SplashItemAdSaveBean>? = HashMap()
    var currentTime: Long = -1
}
