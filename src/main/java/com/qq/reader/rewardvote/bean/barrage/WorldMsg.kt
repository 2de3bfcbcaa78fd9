/*
 * Same shape as Reward and MonthTicket: support flag plus dialogs.
 */
package com.qq.reader.rewardvote.bean.barrage

class WorldMsg {
    val isSupported: Boolean = false
    val dialogs: List<BarrageBean>? = null
}
