/*
 * Open page-info type that copies its constructor arguments into read-only properties, exposing
 * msg as message, and reports constant pageIndex 2 and contentHeight -1.
 */
package com.ixlefen.reader.framework.specialpage

import com.ixlefen.reader.framework.entity.reader.PageInfoEx

open class ErrorPageInfoEx(
    timestamp: Long,
    errorCode: Int,
    msg: String?,
    extra: Any?
) : PageInfoEx {
    val timestamp: Long
    val errorCode: Int
    val message: String?
    val extra: Any?

    init {
        this.timestamp = timestamp
        this.errorCode = errorCode
        message = msg
        this.extra = extra
    }

    override val contentHeight: Int
        get() = -1
    override val pageIndex: Int
        get() = 2
}
