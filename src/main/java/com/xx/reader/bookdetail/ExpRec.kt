/*
 * A titled list of BookItem entries; both fields start null.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

/**
 * 体验区（相似书推荐）
 */
class ExpRec : IgnoreProguard() {
    var title: String? = null
    var bookList: List<BookItem>? = null
}
