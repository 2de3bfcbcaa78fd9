/*
 * Serializable wrapper that carries a nullable list of bookmark entries.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookMarkResponse : Serializable {
    var bookmarkList : List<BookMarkModel>? = null
}
