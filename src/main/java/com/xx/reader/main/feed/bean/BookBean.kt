/*
 * Gson-mapped book entry from feed responses; every field is nullable, so missing JSON keys stay
 * null. stat_params is read through GSONToStringDeserialize into a String, and position is derived
 * from that string each time it is read.
 */
package com.xx.reader.main.feed.bean

import androidx.annotation.Keep
import com.google.gson.annotations.JsonAdapter
import com.qq.reader.module.booksquare.data.BaseBean
import com.xx.reader.common.bean.GSONToStringDeserialize
import org.json.JSONObject

@Keep
class BookBean:BaseBean() {
    var fileFormat: Int? = null
    var editorComment: String? = null
    var title: String? = null
    var cbid: Long? = null
    var cid: Int? = null
    var author: String? = null
    var intro: String? = null
    var catel2name: String? = null
    var catel3name: String? = null
    var form: Int? = null
    var finished: Int? = null
    var bookTagInfo: List<BookTagInfo>? = null
    var score: Double? = null
    var totalWords: Long? = null
    var lastChapter: Int? = null
    var chapterPriceSum: Int? = null
    var price: Int? = null
    var originalPrice: String? = null
    var free: Int? = null
    var leftBottomLabel: String? = null
    var cornerMark: String? = null
    @JsonAdapter(GSONToStringDeserialize::class)
    var stat_params: String? = null
    var rankInfo: RankInfo? = null
    var dislikereason: List<Dislikereason>? = null

    // Read from the "origin" entry of stat_params; the stored value is not used.
    var position: Long? = null
        get() {
            // The string is parsed on every access. A missing "origin" key gives 0 through
            // optLong. If stat_params is null or not a JSON object, the trace is printed and 0 is
            // returned. For example, {"origin":5} gives 5.
            return try {
                JSONObject(stat_params).optLong("origin")
            } catch (e: Exception) {
                e.printStackTrace()
                0L
            }
        }
}
