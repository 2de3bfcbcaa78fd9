/*
 * Tag record with the same field names as BookTagInfo, but statParams here is a list of strings
 * under default Gson mapping.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.qq.reader.module.booksquare.data.BaseBean

@Keep
class TagInfo : BaseBean(){
    public var statParams: List<String>? = null
    public var qurl: String? = null
    public var tagId: Long? = null
    public var tagName: String? = null
}
