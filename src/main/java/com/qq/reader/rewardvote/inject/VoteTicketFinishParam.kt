/*
 * Finish parameter with a mutable optional content string, passed to finishVoteTicket and
 * dismissVoteTicket.
 */
package com.qq.reader.rewardvote.inject

class VoteTicketFinishParam(var content: String? = null) : BaseFinishParam()
