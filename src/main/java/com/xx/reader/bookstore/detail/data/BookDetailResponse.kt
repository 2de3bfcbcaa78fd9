package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * 书籍详情接口数据实体类
 */
class BookDetailResponse : Serializable {
    /**
     * 接口状态码
     */
    var code: Int = 0

    /**
     * 信息
     */
    var msg: String? = null

    /**
     * 数据实体类
     */
    var data: BookDetailData? = null
}
