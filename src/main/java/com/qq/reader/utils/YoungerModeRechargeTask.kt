package com.qq.reader.utils

import com.qq.reader.appconfig.OldServerUrl
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 青少年模式下充值请求task
 */
class YoungerModeRechargeTask(type: Int, count: String) : ReaderProtocolJSONTask() {
    init {
        // count is concatenated without URL encoding, so it must already be safe inside a query
        // string.
        mUrl = OldServerUrl.D1 + "count=" + count + "&type=" + type
    }
}
