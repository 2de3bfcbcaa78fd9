/*
 * Captures placeholder and error resource ids, a target size and an optional listener as a
 * (Context, String) -> Unit function, so it can be invoked later per URL; each call passes them to
 * loadUrlWithSize on a new YWInternalImageLoader.
 */
package com.ixlefen.component.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.RequestListener
import com.ixlefen.component.imageloader.internal.YWInternalImageLoader

internal class PreloadCircleImageAction(
    private val defaultResId: Int,
    private val errorResId: Int,
    private val width: Int,
    private val height: Int,
    private val listener: RequestListener<Drawable>?
) : Function2<Context, String, Unit> {
    override fun invoke(ctx: Context, imgUrl: String) {
        YWInternalImageLoader().loadUrlWithSize(
            ctx,
            imgUrl,
            defaultResId,
            errorResId,
            width,
            height,
            listener
        )
    }
}
