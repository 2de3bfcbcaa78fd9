/*
 * Network task that fetches the BabyQ static resource configuration from the fixed
 * helper/staticResource path under the base URL, without parameters.
 */
package com.qq.reader.module.babyq.resource

import com.qq.reader.appconfig.AppUrlConfig
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 网络请求 获取宝宝Q静态资源对应配置
 */
class BabyQRequestStaticResTask(listener: NetTaskListener) : ReaderProtocolJSONTask(listener) {
    init {
        mUrl = "${AppUrlConfig.BASE_URL}helper/staticResource"
    }
}
