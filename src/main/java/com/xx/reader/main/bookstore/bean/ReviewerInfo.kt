package com.xx.reader.main.bookstore.bean

import java.io.Serializable

/**
 * guid is a nullable Long, and stays null when the response omits it.
 */
class ReviewerInfo : Serializable {
    var guid: Long? = null
    var userName: String? = null
    var icon: String? = null
    var recWords: String? = null
}
