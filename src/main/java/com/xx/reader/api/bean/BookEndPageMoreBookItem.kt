/*
 * End-page row of type VIEW_TYPE_MORE_BOOK holding the book, the more-books data and a top height.
 */
package com.xx.reader.api.bean

class BookEndPageMoreBookItem : BookEndPageItem(VIEW_TYPE_MORE_BOOK) {
    var book: BookInfo? = null
    var endPageInfo: BookEndPageMoreBookInfo? = null
    var topHeight: Int? = 0

    /**
     * Copies only book and endPageInfo by reference; topHeight keeps this item's own value.
     */
    fun copyFrom(moreBookItem: BookEndPageMoreBookItem) {
        book = moreBookItem.book
        endPageInfo = moreBookItem.endPageInfo
    }
}
