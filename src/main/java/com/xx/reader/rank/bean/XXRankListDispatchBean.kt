/*
 * Envelope pairing a code and message with an XXRankListDispatchDataBean payload.
 */
package com.xx.reader.rank.bean

import com.xx.reader.common.IgnoreProguard

class XXRankListDispatchBean : IgnoreProguard(){
    var code: Int? = null
    var msg: String? = null
    var data: XXRankListDispatchDataBean? = null
}
