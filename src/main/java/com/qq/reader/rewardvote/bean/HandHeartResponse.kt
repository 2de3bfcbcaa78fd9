/*
 * Holds a status code, message and level-info payload for a response.
 */
package com.qq.reader.rewardvote.bean

import java.io.Serializable

class HandHeartResponse : Serializable {
    var code = 0
    var msg: String? = null
    var data: HandHeartLevelInfo? = null
}
