/*
 * Holds a book's latest chapter update text, upload timestamp and chapter size, all nullable.
 */
package com.xx.reader.bookdetail

import com.xx.reader.common.IgnoreProguard

class ChapterInfo : IgnoreProguard() {
    var lastChapterUpdateTime: String? = null
    var lastChapterUploadTime: Long? = null
    var chapSize: Long? = null
}
