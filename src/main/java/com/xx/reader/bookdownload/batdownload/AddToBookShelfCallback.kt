/*
 * Adapts the shelf-add listener to two optional lambdas. An event whose lambda is unset is dropped
 * silently.
 */
package com.xx.reader.bookdownload.batdownload

import com.qq.reader.common.web.js.JSAddToBookShelf

class AddToBookShelfCallback : JSAddToBookShelf.AddToBookShelfBehiviorListener {
    var onSuccessCallback: (() -> Unit)? = null
    var onFailedCallback: (() -> Unit)? = null
    override fun onFailed() {
        onFailedCallback?.invoke()
    }

    override fun onSuccess() {
        onSuccessCallback?.invoke()
    }
}
