/*
 * Exposes the presenter's chapter items, or a new empty list while no presenter is attached.
 */
package com.ixlefen.reader.framework

import com.ixlefen.reader.framework.entity.ChapterItem

class BookController(bookReader: YWBookReader) : BaseBookReaderController(bookReader) {

    val chapterList: List<ChapterItem>
        get() {
            return presenter?.chapterItems ?: mutableListOf()
        }
}
