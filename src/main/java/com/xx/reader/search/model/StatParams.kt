/*
 * Maps statistics values from JSON as nullable strings through Gson. Each SerializedName repeats
 * its property name, so the JSON keys stay the same if a property is renamed, and absent keys
 * leave null.
 */
package com.xx.reader.search.model

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

class StatParams : IgnoreProguard() {
    @SerializedName("rank")
    var rank: String? = null

    @SerializedName("alg")
    var alg: String? = null

    @SerializedName("expid")
    var expid: String? = null

    @SerializedName("logid")
    var logid: String? = null

    @SerializedName("scene")
    var scene: String? = null

    @SerializedName("origin")
    var origin: String? = null
    @SerializedName("page")
    var page: String? = null
    @SerializedName("platform")
    var platform: String? = null
    @SerializedName("filter")
    var filter: String? = null
    @SerializedName("cl")
    var cl: String? = null
}
