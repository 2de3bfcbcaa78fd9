/*
 * Carries a status code, message and send result for one request.
 */
package com.qq.reader.rewardvote.bean

import java.io.Serializable

/**
 * 送比心返回类
 */
class SendHandHeartResponse : Serializable {
    var code = 0
    var msg: String? = null
    var data: SendHandHeartResult? = null
}
