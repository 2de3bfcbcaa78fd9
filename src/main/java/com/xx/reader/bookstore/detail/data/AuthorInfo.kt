package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * 书籍详情页数据实体类 作者信息实体类。
 */
class AuthorInfo : Serializable {
    /**
     * 作者id
     */
    var authorId: Long? = null

    /**
     * 作者名
     */
    var authorName: String? = null

    /**
     * 作者头像
     */
    var avatar: String? = null

    /**
     * 作者信息
     */
    var intro: String? = null

    /**
     * 作者背景
     */
    var backImage: AuthorBackImage? = null


    /**
     * 作者等级
     */
    var level: Int = 0

    /**
     * 作者本书排名
     */
    var rank: Int? = null

    /**
     * 作者uguid
     */
    var uguid: String? = null

    /**
     * 作者详情链接
     */
    var authorQurl: String? = null

    /**
     * 是否已关注
     */
    var hasFollowed: Boolean = false

    /**
     * 译者
     */
    var translator: String? = null
}
