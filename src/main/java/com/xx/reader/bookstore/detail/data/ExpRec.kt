/*
 * Serializable pair of a nullable title and a nullable BookItem list, both null initially.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class ExpRec:Serializable {
    var title: String? = null
    var bookList: List<BookItem>? = null
}
