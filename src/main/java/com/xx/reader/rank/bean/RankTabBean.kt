/*
 * Top level of the rank catalog: each tab holds tiers, and each tier holds groups.
 */
package com.xx.reader.rank.bean

import java.io.Serializable

/**
 * 排行榜某一个榜单接口信息（bbsbookListInfo1）
 */

class RankTabBean : Serializable {
    companion object {
        //书海Tab id
        const val ALL_TAB_ID = -1
    }

    var tabId: Int? = null
    var tabName: String? = null
    var rankTiers: MutableList<RankTierBean>? = null
}
