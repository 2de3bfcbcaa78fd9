/*
 * One search suggestion entry, which may carry a full character when its type marks it as one.
 */
package com.xx.reader.virtualcharacter.ui.data

import com.google.gson.annotations.JsonAdapter
import com.xx.reader.common.bean.GSONToStringDeserialize
import java.io.Serializable

class SearchAssociationItem : Serializable {
    var name: String? = null
    var type: Int = 0
    var highLight: String? = null
    var subTitle: String? = null
    var qurl: String? = null

    /**
     * Gson reads this field through the given adapter rather than its default string handling.
     */
    @JsonAdapter(GSONToStringDeserialize::class)
    var statParams: String? = null


    var character: Character? = null

    /**
     * True only when type is 0 and a character is present; type 0 with a null character gives
     * false.
     */
    val isCharacter: Boolean
        get() = type == 0 && character != null
}
