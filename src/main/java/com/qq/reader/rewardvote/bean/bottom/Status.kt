/*
 * Three flags, each false unless the response sets it.
 */
package com.qq.reader.rewardvote.bean.bottom

class Status {
    val monthTicket: Boolean = false
    val reward: Boolean = false
    val recommendTicket: Boolean = false
}
