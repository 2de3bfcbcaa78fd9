/*
 * Pairs one book's details with its list of reviewers.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class BookReviewerItem : Serializable {
    var bookDetail: BookInfo? = null
    var reviewers: MutableList<ReviewerInfo>? = null
}
