/*
 * Maps the search recommendation response into a list of HotWord entries, each usable wherever an
 * AbsSearchWords is expected.
 */
package com.xx.reader.search.model

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import com.qq.reader.module.bookstore.search.AbsSearchWords
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.utils.JsonObjectToStringDeserialize
import org.json.JSONObject

class SearchRecommendResponse : IgnoreProguard(), ISearchResponse {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("hotWords")
        var hotWords: List<HotWord>? = null
    }

    class HotWord : AbsSearchWords() {
        /**
         * Read from the JSON key word; getKeyWord and getWord both return this same value.
         */
        @SerializedName("word")
        var title: String? = null

        @SerializedName("highlight")
        var highlight: Int? = null

        @SerializedName("origin")
        var origin: String? = null

        /**
         * Gson reads stat_params through JsonObjectToStringDeserialize, so this field is filled by
         * that adapter rather than by Gson's default String parsing.
         */
        @JsonAdapter(JsonObjectToStringDeserialize::class)
        @SerializedName("stat_params")
        var params: String? = null

        @SerializedName("remoteLog")
        var remote: RemoteLog? = null

        override fun getKeyWord(): String? {
            return title
        }

        override fun getWord(): String? {
            return title
        }

        override fun parseJson(json: JSONObject?): AbsSearchWords {
            return HotWord()
        }
    }
}
