/*
 * Book summary model filled from JSON whose fields are plain nullable properties, except position,
 * which is recomputed from the stat_params JSON text on every read and never taken from its stored
 * value.
 */
package com.xx.reader.bookdetail

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize
import org.json.JSONObject

class BookItem : IgnoreProguard(){
    var cbid: Long? = null
    var title: String? = null
    var author: String? = null
    var intro: String? = null
    var totalWords: Int? = null
    var finished: Int? = null
    var detailmsg: DetailMsg? = null
    var bookTagInfo: List<BookTag>? = null
    /**
     * Gson's JsonAdapter routes this field through GSONToStringDeserialize instead of the default
     * string handling.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var stat_params: String? = null // 书籍的埋点信息

    // 读取时取 stat_params 中的 "origin"，解析失败时为 0
    var position: Long? = null
        get() {
            var origin: Long = 0
            try {
                val jsonObject = JSONObject(stat_params)
                // optLong gives 0 when origin is absent or not numeric, so {"origin":5} yields 5
                // and {} yields 0.
                origin = jsonObject.optLong("origin")
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
            return origin
        }
}
