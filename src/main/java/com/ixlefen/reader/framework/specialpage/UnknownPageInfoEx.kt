/*
 * Stateless page-info type reporting a fixed pageId, contentHeight -1 and pageIndex 0.
 */
package com.ixlefen.reader.framework.specialpage

import com.ixlefen.reader.framework.entity.reader.PageInfoEx

class UnknownPageInfoEx : PageInfoEx {

    override val pageId: String
        get() = "UnknownPageInfoEx"
    override val contentHeight: Int
        get() = -1
    override val pageIndex: Int
        get() = 0
}
