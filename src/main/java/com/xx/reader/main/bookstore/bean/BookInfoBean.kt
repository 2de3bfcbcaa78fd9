package com.xx.reader.main.bookstore.bean

import java.io.Serializable

/**
 * @function : 一本书的信息的简要实体
 */
data class BookInfoBean(
    var cbid: Long,
    var title: String,
    var author: String,
    var finished: Int,
    var intro: String,
    var totalWords: Long,
    var cornerMark: String,         // 角标
    var bookTagInfo: MutableList<BookTagInfo>? = null
) : Serializable
