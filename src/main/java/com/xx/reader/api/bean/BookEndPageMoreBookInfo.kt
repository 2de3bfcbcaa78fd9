/*
 * Serializable model of the end-page more-books data: a page title, a comment count kept as a
 * string, and a list of BookItem entries with tags. BookItem and Tag fields start as empty strings
 * or zero, not null, though null is still allowed.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookEndPageMoreBookInfo : Serializable {
    var bookList: List<BookItem>? = null
    var pageTitle: String? = null
    var bookCommentsCount: String? = null

    class BookItem : Serializable {
        var cbId: String? = ""
        var bookName: String? = ""
        var authorId: Long? = 0
        var authorName: String? = ""
        var tagList: List<Tag>? = null
        var intro: String? = ""
        var finished: Int? = 0
        var totalWords: Long? = 0
        var isInShelf: Int? = 0
        var free: Int? = 0
        var statParams: StatParams? = null
    }

    class Tag : Serializable {
        var tagId: Int? = 0
        var tagName: String? = ""
    }
}
