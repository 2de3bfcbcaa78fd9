/*
 * Payload of BottomInfoResponse: user, status flags, balance, ticket data and RewardDialogInfo
 * buttons, all null until deserialized.
 */
package com.qq.reader.rewardvote.bean.bottom

class BottomInfoData {
    val isLogin: Int? = null
    val user: User? = null
    val status: Status? = null
    val balance: Long? = null
    //11006是余额接口失败;
    val balanceCode: Int? = null
    val balanceMsg: String? = null
    private val bxRank: BxRank? = null
    val mTicket: Ticket? = null
    private val rTicket: RecommendTicket? = null
    val reward: List<RewardDialogInfo>? = null
    val rewardHelpUrl: String? = null
    val ticketHelpUrl: String? = null
    val popularityValueText: String? = null
}
