/*
 * Catalog root: tabs nest tiers, tiers nest groups, groups nest columns.
 */
package com.xx.reader.rank.bean

import java.io.Serializable

/**
 * 排行榜某一个榜单接口信息（bbsbookListInfo1）
 */

class XXRankCatalogDataBean : Serializable{
    var rankTabs: List<RankTabBean>? = null
}
