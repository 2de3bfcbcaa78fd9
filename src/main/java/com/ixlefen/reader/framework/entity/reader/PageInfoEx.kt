package com.ixlefen.reader.framework.entity.reader

/**
 * Page data wrapped by ReadPageInfo. PageInfoExKt reports the implementing class name.
 */
interface PageInfoEx {

    /** By default the implementing class name. */
    val pageId: String?
        get() = PageInfoExKt.getSimpleClassName(this)

    val pageIndex: Int

    val contentHeight: Int
}
