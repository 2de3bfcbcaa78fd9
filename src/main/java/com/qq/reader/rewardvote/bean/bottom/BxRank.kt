/*
 * Rank details kept private with no accessors outside this class.
 */
package com.qq.reader.rewardvote.bean.bottom

class BxRank {
    private val isShowRankTxt: Int? = null
    private val rankTxt: String? = null
    private val rank: String? = null
    private val sex: Int? = null
    private val rankId: Long? = null
}
