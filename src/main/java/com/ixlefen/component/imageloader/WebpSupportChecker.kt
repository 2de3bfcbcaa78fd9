/*
 * Declares the callback that reports whether WebP is supported, plus an error message.
 */
package com.ixlefen.component.imageloader

class WebpSupportChecker {
    internal interface Callback {
        fun onResult(hasSupportWebp: Boolean, errorMsg: String)
    }

    companion object
}
