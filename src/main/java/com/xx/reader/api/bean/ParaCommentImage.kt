package com.xx.reader.api.bean

import java.io.Serializable

/**
 * Image attached to a paragraph comment: its uploaded url and pixel size.
 */
class ParaCommentImage : Serializable {
    var imgurl: String? = null
    var width: Int = 0
    var height: Int = 0
}
