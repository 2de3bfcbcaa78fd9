/*
 * Pairs a status code and message with an XXFollowDataBean payload, all null by default.
 */
package com.xx.reader.main.usercenter.follow

import com.xx.reader.common.IgnoreProguard

class XXFollowBean : IgnoreProguard() {
    var code: Int? = null
    var data: XXFollowDataBean? = null
    var msg: String? = null
}
