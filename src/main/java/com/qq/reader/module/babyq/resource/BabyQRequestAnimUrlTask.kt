/*
 * Network task that requests BabyQ animation resources from the fixed helper/skin path under the
 * base URL, with no parameters.
 */
package com.qq.reader.module.babyq.resource

import com.qq.reader.appconfig.AppUrlConfig
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 请求宝宝Q动画资源
 */
class BabyQRequestAnimUrlTask(listener: NetTaskListener) : ReaderProtocolJSONTask(listener) {
    init {
        mUrl = "${AppUrlConfig.BASE_URL}helper/skin"
    }
}
