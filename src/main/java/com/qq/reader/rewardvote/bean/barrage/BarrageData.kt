/*
 * Groups barrage lists by kind; heart reuses the Reward shape, a support flag plus dialogs.
 */
package com.qq.reader.rewardvote.bean.barrage

class BarrageData {
    val worldMsg: WorldMsg? = null
    val reward: Reward? = null
    val heart: Reward? = null
    private val fansRank: FansRank? = null
    val monthTicket: MonthTicket? = null
    private val isLogin: Int? = null
}
