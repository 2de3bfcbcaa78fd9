/*
 * Gson model with three nullable string fields, each mapped by SerializedName to the JSON keys dt,
 * cl and did.
 */
package com.xx.reader.search.model

import com.google.gson.annotations.SerializedName
import com.xx.reader.common.IgnoreProguard

class RemoteLog : IgnoreProguard() {

    @SerializedName("dt")
    var dt: String? = null

    @SerializedName("cl")
    var cl: String? = null

    @SerializedName("did")
    var did: String? = null

}
