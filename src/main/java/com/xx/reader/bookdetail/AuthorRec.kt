/*
 * total is kept apart from bookList, which may be null.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

/**
 * 作者的其他作品推荐
 */
class AuthorRec : IgnoreProguard() {
    var total: Int = 0
    var bookList: List<BookItem>? = null
}
