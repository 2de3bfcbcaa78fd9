/*
 * Same shape as MonthTicket and WorldMsg: support flag plus dialogs.
 */
package com.qq.reader.rewardvote.bean.barrage

class Reward {
    val isSupported: Boolean = false
    val dialogs: List<BarrageBean>? = null
}
