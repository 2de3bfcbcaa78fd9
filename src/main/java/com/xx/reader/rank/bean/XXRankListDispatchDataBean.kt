/*
 * Book list response for one rank column: column details, books, total, pagestamp and expireTime,
 * all nullable.
 */
package com.xx.reader.rank.bean

import com.xx.reader.common.IgnoreProguard

/**
 * 排行榜columnId详情bookList信息
 */
class XXRankListDispatchDataBean : IgnoreProguard() {
    var total: Int? = null
    var pagestamp: Int? = null
    var expireTime: Long? = null
    var columnInfo: RankBoardColumn? = null
    var bookList: MutableList<RankBoardBookInfo>? = null
}
