package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * 书籍详情页数据实体类 作者推荐实体类。
 */
class AuthorRec : Serializable {
    /**
     * 作者推荐列表
     */
    var bookList: List<BookItem>? = null

    /**
     * 作者书本数量
     */
    var total: Int = 0
}
