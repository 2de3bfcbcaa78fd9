/*
 * Open so RankTag can extend it; XXTagListAdapter colours RankTag items differently.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

/**
 * 书籍标签，点击进入标签页
 */
open class BookTag : IgnoreProguard() {
    var tagId: Long? = null
    var tagName: String? = null
}
