package com.xx.reader.main.bookstore.bean

import java.io.Serializable

/**
 * 全部数据中的card实体中的卡片信息实体
 */
class CardInfo : Serializable {

    /**
     * Values repeat across prefixes: "navi", "banner" and "limit" appear in more than one group,
     * and "reviewer" appears twice. A cardType string therefore identifies a card only together
     * with the page it came from.
     */
    companion object {
        /**
         * 卡片种类
         */
        const val BOOKSTORE_NAVI = "navi" // 快捷导航
        const val BOOKSTORE_CLASSIFICATION = "classification" // 免费 付费 分类
        const val BOOKSTORE_HOT_TAG = "hotTag" // 热门标签
        const val BOOKSTORE_BANNER = "banner" // 轮播图
        const val BOOKSTORE_LIMIT = "limit" // 限免
        const val BOOKSTORE_WIND = "wind" // 风云榜
        const val BOOKSTORE_RANK = "rank" // 榜单
        const val BOOKSTORE_REVIEWER = "reviewer" // 大咖荐书
        const val BOOKSTORE_ROLL = "roll" // 滚动头条
        const val BOOKSTORE_HOR1_HOR4 = "one_four" // 1大图+2图+1大图
        const val BOOKSTORE_NEWBOOK = "newBook"    // 新书

        const val ZONE_ZONE = "zone" // 专题
        const val ZONE_NAVI = "navi" // 专题快捷导航 分类
        const val ZONE_BANNER = "banner" //  专题 banner 图
        const val ZONE_TOP_BOOK = "topBook" // 头版头条
        const val ZONE_LIMIT = "limit" // 专题 限免
        const val ZONE_SELECTED = "selected" // 本期精选（新书）

        const val REVIEWER_BANNER = "banner" // 大咖轮播
        const val REVIEWER_REVIEWER = "reviewer" // 大咖头像列表

    }

    // 卡片类型 BOOKSTORE_HOT_TAG
    var cardType: String? = null

    // 仅为显示
    var style: String? = null

    // 排序
    var order: Int? = null

    // 排序是否置顶
    var top: Boolean? = null

}
