/*
 * Page-info type that stores start and end offsets plus an optional PageIndex through setters,
 * while reporting a constant pageIndex of 4 and contentHeight of -1. The Int pageIndex override
 * never reads epubPageIndex.
 */
package com.ixlefen.reader.framework.specialpage

import com.ixlefen.reader.framework.entity.reader.PageInfoEx
import com.ixlefen.reader.framework.pageinfo.number.PageIndex

class EpubPageInfoEx : PageInfoEx {

    private var startOffset = 0L
    private var endOffset = 0L
    private var epubPageIndex: PageIndex? = null

    fun setStartOffset(startOffset: Long) {
        this.startOffset = startOffset
    }

    fun setPageIndex(pageIndex: PageIndex?) {
        this.epubPageIndex = pageIndex
    }

    fun setEndOffset(endOffset: Long) {
        this.endOffset = endOffset
    }

    override val contentHeight: Int
        get() = -1
    override val pageIndex: Int
        get() = 4
}
