/*
 * Serializable holder for a nullable drawer id and keyword, both starting null.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class DrawerInfo : Serializable {
    var drawerId: Long? = null
    var keyword: String? = null
}
