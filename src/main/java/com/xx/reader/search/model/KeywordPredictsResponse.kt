/*
 * Maps the keyword prediction response, keeping each top-level value, even code and islogin, as a
 * string under its JSON key.
 */
package com.xx.reader.search.model

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

class KeywordPredictsResponse : IgnoreProguard(), ISearchResponse {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("httpcode")
    var httpcode: String? = null

    @SerializedName("version")
    var version: String? = null

    @SerializedName("msg")
    var msg: String? = null

    @SerializedName("islogin")
    var isLogin: String? = null

    @SerializedName("key")
    var key: String? = null

    @SerializedName("matchlist")
    var matchlist: List<MatchCase>? = null

    /**
     * Each match carries only a title, which starts empty instead of null.
     */
    class MatchCase {
        @SerializedName("title")
        var title: String? = ""
    }
}
