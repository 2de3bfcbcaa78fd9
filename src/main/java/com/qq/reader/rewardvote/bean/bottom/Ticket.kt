/*
 * Ticket data, holding its own RewardDialogInfo list, an ad, a side chapter and the user's ticket
 * counts.
 */
package com.qq.reader.rewardvote.bean.bottom

class Ticket {
    private val rankId: Long? = null
    private val rank: Int? = null
    val mTicketAd: MTicketAd? = null
    private val dynamicUrl: String? = null
    val sideChapter: WelfareChapter? = null
    private val isShowRankTxt: Int? = null
    private val sex: Int? = null
    /**
     * Same element type as BottomInfoData.reward, so one handler can read either list.
     */
    val reward: List<RewardDialogInfo>? = null
    val hasDouble: Int? = null
    val userMonthTicketInfo: UserMonthTicketInfo? = null
}
