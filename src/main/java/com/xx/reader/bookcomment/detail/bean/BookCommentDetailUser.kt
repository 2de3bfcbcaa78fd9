/*
 * Extends User with reviewer, IP text and title fields for comment authors.
 */
package com.xx.reader.bookcomment.detail.bean

import com.xx.reader.base.User

class BookCommentDetailUser : User() {
    var bookReviewer: Boolean? = null
    var ipInfo: String? = null
    var title: String? = null
    var titleLevel: Int? = null
}
