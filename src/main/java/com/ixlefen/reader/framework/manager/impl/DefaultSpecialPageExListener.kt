package com.ixlefen.reader.framework.manager.impl

import com.ixlefen.reader.framework.callback.ISpecialPageExListener
import com.ixlefen.reader.framework.entity.reader.PageInfoEx
import com.ixlefen.reader.framework.specialpage.ErrorPageInfoEx
import com.ixlefen.reader.framework.specialpage.LoadingPageInfoEx

open class DefaultSpecialPageExListener : ISpecialPageExListener {

    override fun createChapterLoadFailedPageEx(
        chapterId: Long,
        errorCode: Int,
        message: String?,
        extras: List<Any?>?
    ): List<PageInfoEx> {
        // Returns a new mutable list with a single error page, so callers may add more. The page
        // carries the failure's own result (the one extra), which the error page reads.
        val result = mutableListOf<PageInfoEx>()
        result.add(ErrorPageInfoEx(chapterId, errorCode, message, extras?.firstOrNull()))
        return result
    }

    /**
     * Each call returns a new loading page for the chapter.
     */
    override fun createChapterLoadingPageEx(chapterId: Long): PageInfoEx {
        return LoadingPageInfoEx(chapterId)
    }

}
