/*
 * Response type of the tag-list request in XXFeedTabViewModel; its data reuses ItemDataBean.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean

@Keep
class XXFeedInfoStreamResponseBean:BaseBean() {
    public var data:ItemDataBean? = null
}
