/*
 * Holds one tag of a column book: id, name, link and stat parameters.
 */
package com.xx.reader.homepage.listpage

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize

class RecommendColumnTagBean : IgnoreProguard() {
    var tagId:Int?=null
    var tagName:String?=null
    var qurl:String?=null
    /**
     * Read through the same Gson adapter as the book's statParams.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams:String?=null
}
