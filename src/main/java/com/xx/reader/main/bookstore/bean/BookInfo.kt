/*
 * Holds one book's data as nullable properties, each null until assigned. It also finds the book's
 * position in its original card from the JSON text in statParams. Only getPosition has logic; it
 * reads statParams and never changes any field.
 */
package com.xx.reader.main.bookstore.bean

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.bean.GSONToStringDeserialize
import java.io.Serializable
import org.json.JSONObject

/**
 * 一本书的信息实体
 */
open class BookInfo : Serializable {
    var bookName: String? = null
    var authorId: Long? = null
    var authorName: String? = null
    var cbId: Long? = null
    var intro: String? = null
    var unitPrice: Long? = null
    var bookType: Int? = null
    var enableDiscount: Boolean? = null        // 是否有折扣
    var originalPrice: String? = null       // 原价
    var discountPrice: String? = null      // 折扣价格
    var discount: String? = null            // 折扣文字
    var cornerMark: String? = null          // 角标
    var isPreCollect: Boolean? = null // 预收藏
    var costType: Int? = null
    var reason: String? = null
    var finished: Int? = null           //完成状态
    var totalWords: Long? = null      //总字数
    var recWords: String? = null          //推荐语
    var rankTagList: List<RankTagInfo>? = null
    var tagList: List<TagInfo>? = null

    var cate2Name: String? = null
    var cate3Name: String? = null
    var fileFormat: String? = null          // 书籍格式
    var chapterPriceSum: Long? = null       //总价
    /**
     * Gson uses GSONToStringDeserialize for this field instead of its default handling.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams: String? = null  // 书籍统计上报信息,包含书籍列表位置等

    /**
     * 获取Item在原卡片中的位置
     */
    fun getPosition(): Long {
        var pos = 0L
        try {
            val statParams = this.statParams
            if (statParams != null) {
                // optLong returns 0 when "origin" is missing, so '{"origin":3}' gives 3 and '{}'
                // gives 0. Text that is not a JSON object throws; the catch below logs it and
                // leaves pos at 0.
                pos = JSONObject(statParams).optLong("origin")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return pos
    }

}
