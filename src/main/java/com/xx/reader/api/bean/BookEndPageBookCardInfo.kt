/*
 * Serializable model of end-page book cards: optional user info plus a list of packages, each
 * pairing a BookEndPageMoreBookInfo.BookItem with one chapter preview and button labels. Every
 * field defaults to null.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class BookEndPageBookCardInfo : Serializable {
    var userInfo: UserInfo? = null
    var cardList: List<BookPackage>? = null

    class UserInfo: Serializable{
        var doubleNew: String? = null
        var doubleNewBenefitRemain: Long? = null
    }
    class BookPackage: Serializable {
        var book: BookEndPageMoreBookInfo.BookItem? = null
        var chapter: Chapter? = null
        var buttonTextList: List<String>? = null
    }
    
    class Chapter: Serializable{
        var qurl: String? = null
        var title: String? = null
        var content: String? = null
    }
}
