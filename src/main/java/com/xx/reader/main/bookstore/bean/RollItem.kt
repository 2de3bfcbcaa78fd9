/*
 * Serializable rolling entry with title, link, description, ad words and an optional BookInfo, all
 * starting null.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class RollItem : Serializable {
    var title: String? = null
    var qurl: String? = null
    var qdesc: String? = null
    var adWords: String? = null
    var bookInfo: BookInfo? = null
}
