/*
 * Holds a pair of background image URLs, split into day and dark variants.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class AuthorBackImage : Serializable {
    var dayBackUrl: String? = null
    var darkBackUrl: String? = null
}
