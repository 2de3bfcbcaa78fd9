/*
 * Keeps the latest layout's paint parameters and a counter that caps how often the page may
 * reload.
 */
package com.ixlefen.reader.framework.layout

import java.util.concurrent.atomic.AtomicInteger

/**
 * 当前章节页面信息和绘制参数信息
 */
data class ReadPageLoadContext internal constructor(
    var readPageLayoutPaintParams: ReadPageLayoutPaintParams?,
    val reloadCount: AtomicInteger = AtomicInteger()
) {

    companion object

    /**
     * 是否还可以reload（最多3次），每次调用计数加一
     */
    fun canReload(): Boolean {
        // Reads, then increments: the first three calls return true, and every later call returns
        // false.
        return reloadCount.andIncrement < 3
    }

    val styleVersion: Int
        get() =
            readPageLayoutPaintParams?.styleVersion ?: 0

}
