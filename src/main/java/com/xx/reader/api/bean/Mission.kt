/*
 * Serializable mission data with nullable fields, so absent values stay null rather than zero. It
 * includes an optional list of TaskBean tasks.
 */
package com.xx.reader.api.bean

import java.io.Serializable

class Mission : Serializable {
    var achieve: Int? = null
    var desc: String? = null
    var experience: Int? = null
    var list: List<TaskBean>? = null
    var qurl: String? = null
    var readerTxt: String? = null
    var score: Int? = null
    var status: Int? = null
    var txt1: String? = null
    var txt2: String? = null
    var txt3: String? = null
    var type: Int? = null
}
