/*
 * Mutable book-detail record holding id, title, author, fan count and role list, plus qurl strings
 * for the book, its fans, its roles and similar books. Every field defaults to null.
 */
package com.xx.reader.bookshelf.data

import com.xx.reader.common.IgnoreProguard

class BookDetailModel : IgnoreProguard() {
    var cbid: Long? = null
    var title: String? = null
    var qurl: String? = null
    var author: Author? = null
    var fanCount: Long? = null
    var fanQurl: String? = null
    var roleList: List<Role>? = null
    var roleQurl: String? = null
    var similarQurl: String? = null
}
