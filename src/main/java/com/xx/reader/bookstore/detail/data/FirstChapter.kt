package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * 书籍详情页数据实体类 新书第一章数据实体类
 */
class FirstChapter : Serializable{
    /**
     * 新书第一章标题
     */
    var title: String? = null

    /**
     * 新书第一章内容
     */
    var content: String? = null
}
