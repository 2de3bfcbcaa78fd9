/*
 * One selectable column inside a rank group; isSelected stays null until set.
 */
package com.xx.reader.rank.bean

import java.io.Serializable

/**
 * 排行榜某一个榜单接口信息（bbsbookListInfo1）
 */

class RankColumnBean : Serializable {
    var cId: Int? = null
    var cTitle: String? = null
    var cIntro: String? = null
    var isSelected: Boolean? = null
}
