/*
 * Builds the expiry-check request with a policySubType query parameter and 2-second connect and
 * read timeouts.
 */
package com.qq.reader.module.babyq.message

import com.qq.reader.appconfig.AppUrlConfig
import com.ixlefen.component.businesstask.ordinal.NetTaskListener
import com.ixlefen.component.businesstask.ordinal.ReaderProtocolJSONTask

/**
 * 检查消息配置有效性 网络请求
 */
class BabyQCheckMessageShowTask(subType: String, msgId: String?, listener: NetTaskListener) : ReaderProtocolJSONTask(listener) {

    init {
        // The msgId parameter is added only when msgId is neither null nor empty, so a null id
        // leaves policySubType as the only query parameter.
        mUrl = "${AppUrlConfig.BASE_URL}helper/checkExpire?policySubType=$subType${if(msgId.isNullOrEmpty()) "" else "&msgId=$msgId"}"
        connectTimeOutInMillis = (2 * 1000).toLong()
        readTimeOutInMillis = (2 * 1000).toLong()
    }
}
