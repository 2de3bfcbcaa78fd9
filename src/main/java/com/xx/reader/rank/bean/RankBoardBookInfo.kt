/*
 * Holds one book entry from a rank column's book list, as kept in
 * XXRankListDispatchDataBean.bookList. Every property is nullable and starts as null, so any field
 * missing from the parsed data stays null and readers must check it.
 */
package com.xx.reader.rank.bean

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize

/**
 * 排行榜columnId详情bookInfo信息
 */
class RankBoardBookInfo : IgnoreProguard() {
    //作者id
    var centerAuthorId: Long? = null

    //排名位置
    var num: Long? = null
    var cate2Id: Int? = null
    var enableMore: Boolean? = null
    var enableDiscount: Boolean? = null

    //标签名
    var tvRankTagName: String? = null

    //一级分类
    var catel2name: String? = null
    var intro: String? = null
    var lastChapter: Long? = null
    var cate3Id: Int? = null
    var unitprice: Int? = null
    var form: Int? = null
    var title: String? = null
    var price: Int? = null

    //书籍tag信息
    var ext: RankExt? = null

    //书籍id
    var cbid: Long? = null

    //角标名称
    var cornerMark: String? = null
    var originalPrice: String? = null
    var free: Int? = null
    var totalWords: Long? = null

    @field:JsonAdapter(GSONToStringDeserialize::class)
    var statParams: String? = null
    var fileFormat: Int? = null

    //订单价格
    var chapterPriceSum: Long? = null
    var discountPrice: String? = null
    var bookTagInfo: List<RankBookTagInfo>? = null
    var finished: Int? = null
    var catel3name: String? = null
    var discount: Int? = null
    var author: String? = null
}
