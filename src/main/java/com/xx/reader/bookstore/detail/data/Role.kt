/*
 * Serializable record of nullable strings plus two nullable integers, with every field null by
 * default.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class Role:Serializable {
    var cbid : String? = null
    var crid: String? = null
    var nickName: String? = null
    var portrait: String? = null
    /**
     * Null here means unset, which is different from zero.
     */
    var popularityValue: Int? = null
    var roleType: Int? = null
    var roleTypeName: String? = null
    var qurl: String? = null
}
