/*
 * Returns the presenter's source only when it is an EPubSingleInput, and null otherwise or without
 * a presenter.
 */
package com.ixlefen.reader.framework

import com.ixlefen.reader.framework.fileparse.epub.EPubSingleInput

@Deprecated("")
class LegacyController(bookReader: YWBookReader) : BaseBookReaderController(bookReader) {
    fun getEPubSource(): EPubSingleInput? {
        if (presenter?.source is EPubSingleInput) {
            return presenter?.source as EPubSingleInput
        }
        return null
    }
}
