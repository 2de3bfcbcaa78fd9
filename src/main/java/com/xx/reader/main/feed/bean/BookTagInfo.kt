/*
 * Tag attached to a book through BookBean.bookTagInfo. Here statParams is read through
 * GSONToStringDeserialize, while TagInfo keeps statParams as a list of strings.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.qq.reader.module.booksquare.data.BaseBean
import com.xx.reader.common.bean.GSONToStringDeserialize

@Keep
class BookTagInfo:BaseBean() {
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams: String? = null
    var qurl: String? = null
    var tagId: Long? = null
    var tagName: String? = null
}
