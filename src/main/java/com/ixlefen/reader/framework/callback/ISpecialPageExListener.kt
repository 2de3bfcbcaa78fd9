package com.ixlefen.reader.framework.callback

import com.ixlefen.reader.framework.entity.reader.PageInfoEx

/** Builds the special pages shown while a chapter loads or after it failed to load. */
interface ISpecialPageExListener {
    fun createChapterLoadFailedPageEx(
        chapterId: Long,
        errorCode: Int,
        message: String?,
        extras: List<Any?>?
    ): List<PageInfoEx>

    fun createChapterLoadingPageEx(chapterId: Long): PageInfoEx
}
