/*
 * Stateless page-info type with a fixed pageId string, contentHeight -1 and pageIndex 8.
 */
package com.ixlefen.reader.framework.specialpage

import com.ixlefen.reader.framework.entity.reader.PageInfoEx

class InsertLineSpecialPageInfoEx : PageInfoEx {
    override val pageId: String
        get() = "InsertLineSpecialPageInfoEx"
    override val contentHeight: Int
        get() = -1
    override val pageIndex: Int
        get() = 8
}
