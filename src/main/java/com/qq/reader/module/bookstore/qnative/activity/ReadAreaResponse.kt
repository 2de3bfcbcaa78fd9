/*
 * Holds the read-area payload: a mutable list of books, the user's profile for the header row, and
 * nested Tag, BookInfo and UserInfoBean records, all extending IgnoreProguard.
 */
package com.qq.reader.module.bookstore.qnative.activity

import com.xx.reader.common.IgnoreProguard

class ReadAreaResponse(
    var bookInfoList: MutableList<BookInfo>,
    var userInfo: UserInfoBean
) : IgnoreProguard() {
    val total: Int? = 0

    data class Tag(
        val tagId: Long?,
        val tagName: String?,
        val qurl: String
    ) : IgnoreProguard()

    /**
     * wordCount is kept as a string and is parsed to a Long when a book row is bound.
     */
    data class BookInfo(
        val bookName: String?,
        val cbid: Long?,
        val description: String?,
        val author: String?,
        val status: Int?,
        val wordCount: String?,
        val tagInfoList: List<Tag>
    ) : IgnoreProguard()

    data class UserInfoBean(
        var name: String?,
        val guid: String?,
        val avatar: String?,
        val background: String?,
        val validTip: String,
    ) : IgnoreProguard()
}
