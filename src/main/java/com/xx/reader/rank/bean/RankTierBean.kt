/*
 * A tier inside a tab: an order value and its rank groups.
 */
package com.xx.reader.rank.bean

import java.io.Serializable

/**
 * 排行榜某一个榜单接口信息（bbsbookListInfo1）
 */

class RankTierBean : Serializable {
    var order: Int? = null
    var rankGroups: MutableList<RankGroupBean>? = null
}
