/*
 * Icon and ranking of one fan rank entry, both private.
 */
package com.qq.reader.rewardvote.bean.barrage

class RankInfo {
    private val icon: String? = null
    private val ranking: Int? = null
}
