package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.xx.reader.common.BaseBean

/**
 * This is the tag-list response root; data parses as one ItemDataBean.
 */
@Keep
class XXFeedInfoStreamResponseBean:BaseBean() {
    public var data:ItemDataBean? = null
}
