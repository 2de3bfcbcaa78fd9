package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class CardRootBean : Serializable {

    /**
     * Every field is nullable because each card carries only some of them. Check for null before
     * reading any list or text.
     */
    var cardInfo: CardInfo? = null

    // 标题
    var title: String? = null

    // 有些有 有些没有
    var cid: Int? = null
    var drawerId: Long? = null

    var pushName: String? = null

    // 有些有 有些没有
    var limitTime: Long? = null

    // 选择卡片位置 书架
    var positionId: Long? = null

    // 导航
    var naviList: MutableList<NavItem>? = null

    // 滚动头条
    var rollItemList: MutableList<RollItem>? = null

    // 分类信息 两个分页
    var drawerList: MutableList<DrawerItem>? = null

    // 榜单列表
    var rankLists: MutableList<DrawerItem>? = null

    // 新书 限免 本期精选
    var bookList: List<BookInfo>? = null

    // 书评
    var bookReviewerList: MutableList<BookReviewerItem>? = null

    // 广告子卡片
    var adList: MutableList<AdItem>? = null

    // 卡片提示文字
    var qdesc: String? = null

    // 卡片提示信息中的跳转地址
    var qurl: String? = null
}
