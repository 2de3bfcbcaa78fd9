/*
 * Stateless page-info type reporting a fixed pageId, contentHeight -1 and pageIndex 3.
 */
package com.ixlefen.reader.framework.specialpage

import com.ixlefen.reader.framework.entity.reader.PageInfoEx

class TxtPageInfoEx : PageInfoEx {

    override val pageId: String
        get() = "TxtPageInfoEx"
    override val contentHeight: Int
        get() = -1
    override val pageIndex: Int
        get() = 3
}
