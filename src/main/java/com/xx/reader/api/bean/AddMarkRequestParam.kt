/*
 * Serializable request parameters for adding a mark spanning startIdx to endIdx in a chapter, with
 * markType defaulting to 0.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class AddMarkRequestParam : Serializable{
    var ccid : Long = 0
    var cbid : Long = 0
    var chapterSeq : Int = 0
    var chapterName : String? = null
    var startIdx : Long = 0
    var endIdx : Long = 0
    var content : String? = null
    var markType : Int = 0
}
