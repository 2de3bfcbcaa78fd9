/*
 * Holds the chapter count and last chapter times, one kept as a Long and one as a String.
 */
package com.xx.reader.bookstore.detail.data

import java.io.Serializable

class ChapInfo : Serializable {
    var chapSize: Int = 0
    var lastChapterUploadTime: Long = 0
    var lastChapterUpdateTime: String? = null
}
