package com.xx.reader.main.bookstore.bean

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.bean.GSONToStringDeserialize
import java.io.Serializable

class AdItem : Serializable {
    var title: String? = null
    var imageUrl: String? = null
    var intro: String? = null
    var qurl: String? = null
    var selfBgColor: String? = null
    var adId: Long? = null
    /**
     * statParams is read through GSONToStringDeserialize instead of Gson's default String adapter.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams:String? = null
}
