/*
 * Holds one private count that defaults to 0 rather than null.
 */
package com.qq.reader.rewardvote.bean.bottom

class RecommendTicket {
    private val leftRTicket: Int? = 0
}
