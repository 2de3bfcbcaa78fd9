/*
 * Maps the search suggestion response: code and message, plus a ResponseData holding the query key
 * and its matching entries.
 */
package com.xx.reader.search.model

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.utils.JsonObjectToStringDeserialize
import java.io.Serializable

class SearchSuggestionResponse : IgnoreProguard(), ISearchResponse {
    var code: String? = null

    var msg: String? = null

    var data: ResponseData? = null

    class ResponseData : IgnoreProguard() {
        var isLogin: Boolean? = null

        var key: String? = null

        var matchlist: List<MatchCase>? = null
    }

    /**
     * Implements Serializable, so a match can be passed through Java serialization as a whole.
     */
    class MatchCase : IgnoreProguard(), Serializable {
        var title: String? = ""

        var type: Int? = null

        var qurl: String? = null

        var id: String? = null

        var alias: String? = null

        /**
         * Filled by JsonObjectToStringDeserialize rather than Gson's default String parsing.
         */
        @JsonAdapter(JsonObjectToStringDeserialize::class)
        var statparams: String? = null
    }
}
