/*
 * Response type of the main feed request; its data holds the items and the expiry time.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean

@Keep
class FeedResponseBean : BaseBean() {
    val data: DataRootBean? = null
}
