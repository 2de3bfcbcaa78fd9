/*
 * Holds one book entry deserialized from the second-page feed JSON, which SingleBookViewBindItem
 * reads to draw a row and to fill click and exposure statistics. Most fields are nullable, so a
 * missing key leaves null, but preCollect defaults to -1. The position getter is derived from
 * stat_params on every read.
 */
package com.xx.reader.secondpage

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize
import org.json.JSONObject

class BookBean : IgnoreProguard() {

    companion object {
        /**
         * buildSubtitle compares preCollect with this value, and only this value adds the
         * pre-collect label.
         */
        const val STATUS_PRE_COLLECT: Int = 1 // 待开更
    }

    // 书籍id
    var cbid: Long? = null
    //书名
    var title: String? = null
    var author: String? = null
    var intro: String? = null
    var totalWords: Long? = null
    var bookTagInfo: List<BookTagInfo>? = null

    //书籍状态
    var finished: Int? = null

    //待开更状态 1 表示未开更
    var preCollect:Int = -1

    // 金额
    var price: Int? = null
    // 原价
    var originalPrice: String? = null

    // 角标
    var cornerMark: String? = null
    var cid: Int? = null
    var catel3name: String? = null
    var catel2name: String? = null
    var chapterPriceSum: Int? = null
    var rankInfo: RankInfo? = null
    //书籍评分
    var score:Double? = null
    var lastChapter: Int? = null
    //点击书籍时的参数
    @JsonAdapter(GSONToStringDeserialize::class)
    var stat_params:String? = null
    //统计自己使用 第几本，读取时取自 stat_params 的 origin
    var position:Long? = null
        get() {
            // position never returns its backing field: it re-parses stat_params each time, and a
            // null stat_params is parsed as an empty string, which fails and falls to the catch.
            try {
                val statParams = JSONObject(stat_params ?: "")
                // optLong gives 0 when origin is missing or not numeric; for example {"origin":3}
                // gives 3.
                return statParams.optLong("origin")
            }catch (e: Exception){
                e.printStackTrace()
            }
            // Reached only when parsing threw, so position then reads as 0.
            return 0
        }
    var leftBottomLabel: String? = null
    //不感兴趣的原因
    var dislikereason: List<Dislikereason>? = null
    //推荐语
    var editorComment: String? = null

    var form: Int? = null

    var fileFormat: Int? = null

    var free: Int? = null
}
