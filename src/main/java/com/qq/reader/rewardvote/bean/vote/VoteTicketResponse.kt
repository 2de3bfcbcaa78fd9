/*
 * Wraps VoteTicketData with a nullable code and message.
 */
package com.qq.reader.rewardvote.bean.vote

import com.qq.reader.rewardvote.bean.BaseRootBean

class VoteTicketResponse : BaseRootBean() {
    var data: VoteTicketData? = null
    var code: Int? = null
    var msg: String? = null
}
