/*
 * Serializable holder for one progress row; every field is nullable and starts as null.
 */
package com.xx.reader.read.db.bookmark

import java.io.Serializable

class ProgressModel: Serializable {
    var bookId : Long? = null
    var pos: Int? = null
    var chapterName: String? = null
    var chapterId: Long? = null
    var progressTime: Long? = null
}
