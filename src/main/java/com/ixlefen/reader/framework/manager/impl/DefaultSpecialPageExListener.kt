package com.ixlefen.reader.framework.manager.impl

import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.entity.reader.PageInfoEx
import com.ixlefen.reader.framework.specialpage.ErrorPageInfoEx
import com.ixlefen.reader.framework.specialpage.LoadingPageInfoEx

open class DefaultSpecialPageExListener : ISpecialPageExListener {

    override fun buildErrorPages(
        bookId: Long,
        code: Int,
        msg: String?,
        data: MutableList<Any>?
    ): MutableList<PageInfoEx> {
        // Returns a new mutable list with a single error page, so callers may add more.
        val result = mutableListOf<PageInfoEx>()
        result.add(ErrorPageInfoEx(bookId, code, msg, data))
        return result
    }

    /**
     * Each call returns a new loading page for the book.
     */
    override fun buildLoadingPage(bookId: Long): PageInfoEx {
        return LoadingPageInfoEx(bookId)
    }

}
