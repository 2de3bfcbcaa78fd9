package com.qq.reader.rewardvote.bean.bottom

/**
 * Counts and vote limit with its message, for the user's tickets.
 */
class UserMonthTicketInfo {
    val available: Int? = null
    val left: Int? = null
    private val lasttime: Long? = null
    private val used: Int? = null
    val voteLimit: Int? = null
    val voteLimitMsg: String? = null
}
