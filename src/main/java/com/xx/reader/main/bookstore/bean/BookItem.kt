/*
 * Extends BookInfo while also nesting a BookInfo and RecommendInfo.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class BookItem : BookInfo(), Serializable {

    var bookInfo: BookInfo? = null

    var recInfo: RecommendInfo? = null
}
