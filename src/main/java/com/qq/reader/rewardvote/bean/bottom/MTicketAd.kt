package com.qq.reader.rewardvote.bean.bottom

/**
 * Ad entry attached to a Ticket; destUrl is its only field readable from outside.
 */
class MTicketAd {
    private val id: Int? = null
    private val priority: Int? = null
    private val title: String? = null
    val destUrl: String? = null
    private val beginTime: Int? = null
    private val endTime: Int? = null
    private val controlParams: ControlParams? = null
}
