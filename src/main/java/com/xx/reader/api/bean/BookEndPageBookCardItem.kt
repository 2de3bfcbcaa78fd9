/*
 * End-page row of type VIEW_TYPE_BOOK_CARD, carrying one card package and a BookInfo.
 */
package com.xx.reader.api.bean

class BookEndPageBookCardItem : BookEndPageItem(VIEW_TYPE_BOOK_CARD) {
    var firstCard = false
    var bookPackage: BookEndPageBookCardInfo.BookPackage? = null
    var book: BookInfo? = null
}
