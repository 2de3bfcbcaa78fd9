/*
 * Serializable holder pairing an integer type, a chapter title and a bookmark.
 */
package com.xx.reader.chapter

import com.ixlefen.reader.framework.entity.BaseBookMark
import java.io.Serializable

class MarkListModel : Serializable {
    var type = 0

    var markChapterTitle: String? = null

    var bookMark: BaseBookMark? = null
}
