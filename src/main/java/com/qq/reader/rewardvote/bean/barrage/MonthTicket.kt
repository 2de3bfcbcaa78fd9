/*
 * Same shape as Reward and WorldMsg: support flag plus BarrageBean dialogs.
 */
package com.qq.reader.rewardvote.bean.barrage

class MonthTicket {
    val isSupported: Boolean = false
    val dialogs: List<BarrageBean>? = null
}
