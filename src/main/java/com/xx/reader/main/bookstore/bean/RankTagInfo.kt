/*
 * Serializable rank tag with a nullable id, top value and name, all starting null.
 */
package com.xx.reader.main.bookstore.bean

import java.io.Serializable

class RankTagInfo : Serializable{
    var ranId : Long? = null
    var top : Long? = null
    var tagName : String? = null
}
