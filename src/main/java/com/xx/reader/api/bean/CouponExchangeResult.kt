/*
 * Result of a coupon exchange: a message, a free-book description and its end time.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class CouponExchangeResult : Serializable {
    //消息提示
    var desc: String? = null
    //限免书描述
    var freeDesc: String? = null
    //限免结束时间
    var limitFreeEndTime: Long = 0L
}
