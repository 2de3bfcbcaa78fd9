/*
 * Data section of FeedResponseBean, holding the item list and the expireTime that the view model's
 * cache callback reads, with null treated as 0.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean

@Keep
class DataRootBean : BaseBean() {
    var dataList: List<ItemRootBean>? = null
    val expireTime: Long? = null
}
