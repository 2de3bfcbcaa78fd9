package com.xx.reader.main.bookstore.bean

import java.io.Serializable

/**
 * @function : 书籍标签信息实体
 */
data class BookTagInfo(
    var tagId: Int,
    var tagName: String
) : Serializable
