/*
 * Builds the teen-mode recharge request by appending count and type as query parameters to
 * ServerUrl.youngerLimitUrl.
 */
package com.qq.reader.utils

import com.xx.reader.appconfig.ServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 青少年模式下充值请求task
 */
class YoungerModeRechargeTask(type: Int, count: String) : ReaderProtocolJSONTask() {
    init {
        mUrl = ServerUrl.youngerLimitUrl + "count=" + count + "&type=" + type
    }
}
