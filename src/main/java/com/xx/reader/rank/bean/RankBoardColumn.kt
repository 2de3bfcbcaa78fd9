/*
 * Carries the tab id, column id, title and intro of one rank column.
 */
package com.xx.reader.rank.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 排行榜columnId详情
 * */

class RankBoardColumn : IgnoreProguard() {

    var tabId: Int? = null
    var cId: Int? = null
    var cTitle: String? = null
    var cIntro:String? = null

}
