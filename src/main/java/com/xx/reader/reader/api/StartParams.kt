/*
 * Carries the values used to open a book in the reader as a mutable Serializable object, so it can
 * be passed through Java serialization.
 */
package com.xx.reader.reader.api

import java.io.Serializable

/**
 * 阅读器启动参数
 */
class StartParams : Serializable {
    var bookId: Long? = null
    var bookAuthor: String? = null
    var bookName: String? = null
    var bookAlias: String? = null
    var ccid: Long? = 0
    var chapterSeq: Int? = 0
    var offset: Long? = 0
    var browseMode = false
    var clearTop = false
    var paragraphOffset: Long? = null
    /**
     * Prints only bookId, bookAlias, ccid, chapterSeq and offset; the remaining fields are left
     * out.
     */
    override fun toString(): String {
        return "bookId = $bookId, bookAlias = $bookAlias, ccid = $ccid, chapterSea = $chapterSeq, offset = $offset"
    }
}
