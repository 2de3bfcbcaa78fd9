package com.xx.reader.main.bookstore.bean

import java.io.Serializable

/**
 * Every field is nullable, and absent JSON keys leave them null.
 */
class NavItem : Serializable {
    var title: String? = null
    var imageUrl: String? = null
    var imageUrlDark: String? = null
    var qurl: String? = null
    var intro: String? = null
    var did: String? = null
    var cornerMark: String? = null
}
