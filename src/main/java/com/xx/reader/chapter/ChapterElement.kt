/*
 * Wraps one chapter of a book with a mutable selection flag, and derives its status label from
 * purchase state, free flag, paid flag and price, checked in that priority.
 */
package com.xx.reader.chapter

import com.xx.reader.api.bean.ChapterInfo
import com.xx.reader.bookreader.ContentServiceImpl

class ChapterElement(private val bookId: Long, val chapter: ChapterInfo, private var selected: Boolean) {

    var isSelected: Boolean
        get() = selected
        set(selected) {
            this.selected = selected
        }

    val isDownloaded: Boolean
        get() = ContentServiceImpl.isChapterPurchased(bookId, chapter.ccid)

    val statusText: String
        get() = when {
            // Checked first, so a chapter reported here shows this label even if it is also free
            // or paid.
            ContentServiceImpl.isChapterPurchased(bookId, chapter.ccid) -> "已下载"
            chapter.isFree() -> "免费"
            chapter.isPayed() -> "已购买"
            else -> "${chapter.price}币"
        }
}
