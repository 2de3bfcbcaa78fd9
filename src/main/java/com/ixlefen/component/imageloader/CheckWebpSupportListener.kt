/*
 * Adapts image-load outcomes to a WebpSupportChecker.Callback. Success reports true with an empty
 * message, failure reports false with the failure text, and nothing happens while callback is
 * null.
 */
package com.ixlefen.component.imageloader

import android.graphics.drawable.Drawable

import com.ixlefen.component.imageloader.strategy.OnImageListener

internal class CheckWebpSupportListener : OnImageListener {
    var callback: WebpSupportChecker.Callback? = null
    override fun onSuccess(drawable: Drawable) {
        callback?.onResult(true, "")
    }

    override fun onFail(msg: String) {
        callback?.onResult(false, msg)
    }
}
