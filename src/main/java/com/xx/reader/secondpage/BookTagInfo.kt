/*
 * Describes one tag of a book; buildSubtitle uses tagName as subtitle text, and statParams keeps
 * raw JSON as a string.
 */
package com.xx.reader.secondpage

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize

class BookTagInfo : IgnoreProguard() {

    var tagId: Long? = null
    var tagName: String? = null
    var qurl: String? = null

    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams: String? = null
}
