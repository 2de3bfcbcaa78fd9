package com.xx.reader.launch.splash.bean

import java.io.Serializable

//串行单个保存全部 开屏广告 记录展示天数和次数的子项目实体
class SplashItemAdSaveBean : Serializable {
    var endTime: Int? = null//结束时间 时间戳
    /**
     * Starts at 0 for an ad that has not been shown.
     */
    var showTime: Int = 0// 累计展示次数
    var id: Int? = null// 广告id
    var resourceType: Int? = null// 资源类型
}
