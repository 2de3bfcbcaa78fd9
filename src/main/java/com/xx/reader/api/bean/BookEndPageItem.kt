/*
 * Serializable base for end-page rows; each shown subclass passes one of these three constants as
 * its fixed type.
 */
package com.xx.reader.api.bean

import java.io.Serializable

abstract class BookEndPageItem(val type: Int) : Serializable {
    companion object {
        const val VIEW_TYPE_HEAD = 1
        const val VIEW_TYPE_BOOK_CARD = 2
        const val VIEW_TYPE_MORE_BOOK = 3
    }
}
