/*
 * Serializable request body for adding a bookmark at a chapter position, with numeric fields
 * defaulting to 0.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class AddBookMarkRequestParam : Serializable{
    var ccid : Long = 0
    var cbid : Long = 0
    var chapterSeq : Int = 0
    var chapterName : String? = null
    var position : Long = 0
    var content : String? = null
}
