/*
 * Wraps the list of top books, and that list is null until it is set.
 */
package com.xx.reader.bookshelf.model

import com.xx.reader.common.IgnoreProguard

class TopBookList : IgnoreProguard() {
    var bookList: List<TopBookListModel>? = null
}
