/*
 * Holds an own rank and a top-three list, both private.
 */
package com.qq.reader.rewardvote.bean.barrage

class FansRank {
    private val myRank: RankInfo? = null
    private val top3Ranks: List<RankInfo>? = null
}
