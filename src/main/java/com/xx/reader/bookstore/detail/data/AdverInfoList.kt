package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * 书籍详情页数据实体类 广告位实体类。
 */
class AdverInfoList : Serializable{
    /**
     * 活动id
     */
    var id: Int = 0

    /**
     * 活动类型
     */
    var type: String? = null

    /**
     * 活动图片
     */
    var adverImageUrl: String? = null

    /**
     * 活动标题
     */
    var title: String? = null

    /**
     * 活动说明
     */
    var content: String? = null

    /**
     * 活动跳转url
     */
    var activityUrl: String? = null
}
