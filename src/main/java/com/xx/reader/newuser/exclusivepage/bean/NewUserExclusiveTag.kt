/*
 * Holds a tag's id, name and qurl, plus statParams, which Gson reads in its own way.
 */
package com.xx.reader.newuser.exclusivepage.bean

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize

class NewUserExclusiveTag : IgnoreProguard() {
    var tagId: Long? = null
    var tagName: String? = null
    var qurl: String? = null

    /**
     * Gson builds this value with GSONToStringDeserialize instead of its default String handling.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams: String? = null
}
