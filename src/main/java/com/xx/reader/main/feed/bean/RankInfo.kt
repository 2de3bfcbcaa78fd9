/*
 * Ranking details reached through BookBean.rankInfo; all four fields stay null when the JSON lacks
 * them.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean

@Keep
class RankInfo : BaseBean() {
    var rank: String? = null
    var actionName: String? = null
    var cid: Int? = null
    var bandType: Int? = null
}
