/*
 * Captures radius, placeholder and error resource ids, target size and an optional listener as a
 * (Context, String) -> Unit function; each call passes them with the URL to loadUrlRounded on a
 * new YWInternalImageLoader.
 */
package com.ixlefen.component.imageloader

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.request.RequestListener
import com.ixlefen.component.imageloader.internal.YWInternalImageLoader

internal class PreloadRoundImageAction(
    private val radius: Int,
    private val defaultResId: Int,
    private val errorResId: Int,
    private val width: Int,
    private val height: Int,
    private val listener: RequestListener<Drawable>?
) : Function2<Context, String, Unit> {
    override fun invoke(ctx: Context, imgUrl: String) {
        YWInternalImageLoader().loadUrlRounded(
            ctx,
            imgUrl,
            radius,
            defaultResId,
            errorResId,
            width,
            height,
            listener
        )
    }
}
