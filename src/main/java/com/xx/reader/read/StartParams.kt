/*
 * Serializable parameters for opening the reading screen at a book position, carried as one object
 * with mutable fields.
 */
package com.xx.reader.read

import java.io.Serializable

class StartParams : Serializable {
    var bookName: String? = null
    var bookAuthor: String? = null
    var bookId: Long? = null
    var bookAlias: String? = null
    var ccid: Long? = 0
    var chapterSeq: Int? = 0
    var offset: Long? = 0
    var paragraphOffset: Long? = null
    var clearTop = false // 启动时是否需要清空栈顶activity
    var browseMode = false // 是否以浏览模式启动阅读界面

    override fun toString(): String {
        // Prints only the id, alias and position fields; name, author and flags are omitted.
        return "bookId = $bookId, bookAlias = $bookAlias, ccid = $ccid, chapterSea = $chapterSeq, offset = " + offset
    }
}
