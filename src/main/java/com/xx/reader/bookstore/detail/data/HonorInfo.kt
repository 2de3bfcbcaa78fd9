package com.xx.reader.bookstore.detail.data

import java.io.Serializable

/**
 * 书籍详情页数据实体类 图标徽章实体类。
 */
class HonorInfo : Serializable{
    /**
     * 图标徽章id
     */
    var id: Int = 0

    /**
     * 图标徽章标题
     */
    var title: String? = null

    /**
     * 图标徽章图标
     */
    var icon: String? = null

    /**
     * 图标徽章描述
     */
    var des: String? = null

    /**
     * 等级id
     */
    var honorLevelId: Int = 0

    /**
     * 图标徽章等级
     */
    var level: Int = 0

    /**
     * 图标徽章名
     */
    var name: String? = null

    /**
     * 排序
     */
    var sort: Int? = null
}
