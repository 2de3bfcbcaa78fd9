/*
 * Describes the JSON reply of a search request so Gson can fill it field by field. The root holds
 * a status code, a message and a RespData. RespData holds the main card list, an optional
 * Recommend block with its own cards of the same Card type, a paging value and filter tags. Each
 * Card wraps an Info, which carries fields for a single book and for a book list alike, with Book
 * entries in booklist. Every property has a default, so keys absent from the reply leave that
 * default in place.
 */
package com.xx.reader.search.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.utils.JsonObjectToStringDeserialize
import org.json.JSONObject

class SearchResultResponse : IgnoreProguard(), ISearchResponse {

    var code: String? = null
    var msg: String? = null
    var data: RespData? = null

    class RespData : IgnoreProguard() {
        var estimation: Int? = null

        /**
         * The key equals the property name, so this only keeps the JSON key fixed if the property
         * is renamed.
         */
        @SerializedName("version")
        var version: String? = null
        var nextstart: Int? = null
        var cardlist: List<Card>? = null
        var tags: JSONObject? = null
        /**
         * Non-null with a false default: the no-arg constructor runs before Gson sets fields, so a
         * missing key leaves false here.
         */
        var hasResult: Boolean = false
        var hasRecommend: Boolean = false
        var recommend: Recommend? = null
        var isLogin: Boolean? = null
        var selectlist: SelectParams? = null
    }

    class SelectParams : IgnoreProguard() {
        var tag: List<Tag>? = null
    }

    class Recommend : IgnoreProguard() {
        var title: String? = null
        var cardlist: List<Card>? = null
    }

    class Card : IgnoreProguard() {
        var cardtype: Int? = null
        var id: String? = null
        var info: Info? = null

        /**
         * Read through JsonObjectToStringDeserialize instead of Gson's default String handling;
         * Info and Book declare their stat_params the same way.
         */
        @JsonAdapter(JsonObjectToStringDeserialize::class)
        var stat_params: String? = null

    }

    class Info : IgnoreProguard() {
        var bid: String? = null
        var title: String? = null
        var author: String? = null
        var cover: String? = null
        var overrating: String? = null
        var intro: String? = null
        var qurl: String? = null
        var recommend: String? = null

        //书单id
        var id: String? = null

        //标题
        var name: String? = null

        //更新时间
        var updatetime: String? = null

        //书单总书数
        var totalbooks: Int? = null

        //作者id
        var authorid: String? = null

        //总字数
        var totalwords: String? = null

        //书单描述
        var desc: String? = null

        var cardleft: String? = null

        var booklist: List<Book>? = null

        @JsonAdapter(JsonObjectToStringDeserialize::class)
        var stat_params: String? = null

        /**
         * Stays -1 when the reply has no ranktype key.
         */
        var ranktype = -1

        var alias: String? = null

        var level: Int? = null

        //是否是精品书单
        var isBoutique: Boolean? = false

        /**
         * Stays -1 when the reply has no preCollect key.
         */
        var preCollect = -1

        var activityUrl: String? = null

        var type: String? = null

        var imageUrl: String? = null
        var imageActivityUrl: String? = null
    }

    class Book : IgnoreProguard() {
        var bid: String? = null
        var audio: Int? = null
        var title: String? = null
        var unitprice: Int? = null
        var pricetype: Int? = null
        var author: String? = null
        var finished: String? = null
        var authorId: String? = null
        var overrating: String? = null

        var categoryName: String? = null
        var allwords: String? = null
        var intro: String? = null
        var categoryShortName: String? = null
        var catel3Name: String? = null
        var qurl: String? = null
        var tag: String? = null
        var recommendqurl: String? = null
        var readpercent: String? = null
        var remotelog: RemoteLog? = null
        var outer: Int? = null
        /**
         * Typed Any, so Gson builds a map, list, string, number or boolean to match the JSON
         * shape, with numbers read as Double.
         */
        var terms: Any? = null
        var cardleft: String? = null

        @JsonAdapter(JsonObjectToStringDeserialize::class)
        var stat_params: String? = null
    }
    class Tag : IgnoreProguard() {
        var id: Int? = null
        var keyword: String? = null
    }

}
