/*
 * Default online file provider that resolves no URL: every book, file and source yields an empty
 * string.
 */
package com.ixlefen.reader.framework.manager.impl

import com.ixlefen.reader.engine.fileparse.IOnlineFileProvider

class DefaultOnlineFileProvider : IOnlineFileProvider {
    override fun getFileUrl(
            bookId: Long,
            fileId: Long,
            sourceId: String?,
            needAccessTimeout: Boolean
    ): String {
        return ""
    }
}
