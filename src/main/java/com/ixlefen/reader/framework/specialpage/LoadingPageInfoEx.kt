/*
 * Open page-info type with fixed pageId, contentHeight -1 and pageIndex 1; createTime is stored
 * privately.
 */
package com.ixlefen.reader.framework.specialpage

import com.ixlefen.reader.framework.entity.reader.PageInfoEx

open class LoadingPageInfoEx(
    private val createTime: Long
) : PageInfoEx {
    override val pageId: String
        get() = "LoadingPageInfoEx"
    override val contentHeight: Int
        get() = -1
    override val pageIndex: Int
        get() = 1
}
