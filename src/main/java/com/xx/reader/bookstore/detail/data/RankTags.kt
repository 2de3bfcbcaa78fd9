package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * 书籍详情页数据实体类 排行榜信息和标签实体类。
 */
class RankTags : Serializable {
    /**
     * 榜单信息排名
     */
    var top: Int = 0

    /**
     * 榜单标签名
     */
    var tagTitle: String? = null

    /**
     * 榜单类型标签名
     */
    var tagName: String? = null

    /**
     * 排行榜链接
     */
    var url: String? = null

    /**
     * 排行榜id
     */
    var rankId: Long = 0L
}
