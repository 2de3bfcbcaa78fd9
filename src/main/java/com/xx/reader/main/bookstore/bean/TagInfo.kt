package com.xx.reader.main.bookstore.bean

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.bean.GSONToStringDeserialize
import java.io.Serializable

class TagInfo : Serializable {
    var tagName: String? = null
    var tagId: Long? = null
    var qurl: String? = null
    /**
     * As in AdItem, Gson reads statParams through GSONToStringDeserialize.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams:String? = null
}
