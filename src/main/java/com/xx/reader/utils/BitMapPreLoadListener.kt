/*
 * Turns the result of a Glide image load into a plain Bitmap callback. Exactly one of
 * onBitmapReady or onFail is called per result, and only while a callback is set.
 */
package com.xx.reader.utils

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * 预加载图片监听
 */
class BitMapPreLoadListener : RequestListener<Drawable> {

    /**
     * With no callback set, load results are consumed and nobody is told.
     */
    var callback: OnGetBitCallBack? = null

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>,
        isFirstResource: Boolean
    ): Boolean {
        callback?.onFail()
        // Returning true tells Glide the result is handled, so the target's own failure handling
        // does not run.
        return true
    }

    override fun onResourceReady(
        resource: Drawable,
        model: Any,
        target: Target<Drawable>,
        dataSource: DataSource,
        isFirstResource: Boolean
    ): Boolean {

        // Drawables that are not a BitmapDrawable, such as animated images, are reported as a
        // failure because they expose no single bitmap.
        if (resource !is BitmapDrawable) {
            callback?.onFail()
            return true
        }
        callback?.onBitmapReady(resource.bitmap)
        return true
    }
}
