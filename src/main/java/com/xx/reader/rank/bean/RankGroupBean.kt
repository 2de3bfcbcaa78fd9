/*
 * One rank group: its id, title, intro, qurl, tab flag and the columns under it.
 */
package com.xx.reader.rank.bean

import java.io.Serializable

/**
 * 排行榜某一个榜单接口信息（bbsbookListInfo1）
 */

class RankGroupBean : Serializable {
    var groupId: Int? = null
    var gTitle: String? = null
    var gIntro: String? = null
    /**
     * A mutable list, so callers can change the columns in place.
     */
    var rankColumns: MutableList<RankColumnBean>? = null
    var qurl: String? = null
    var isShowTab: Boolean? = null
}
