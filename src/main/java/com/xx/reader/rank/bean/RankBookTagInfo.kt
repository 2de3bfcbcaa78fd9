/*
 * Describes one tag attached to a ranked book.
 */
package com.xx.reader.rank.bean

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.IgnoreProguard
import com.xx.reader.common.bean.GSONToStringDeserialize

class RankBookTagInfo: IgnoreProguard() {
    var tagName: String? = null
    var tagId: Long? = null
    var qurl: String? = null
    /**
     * Gson reads this field through GSONToStringDeserialize instead of its default String
     * handling.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams: String? = null
}
