/*
 * Small top-level helpers for the image loader: a dp-to-pixel shortcut into Util, a callback run
 * only when both arguments are non-null, suffix checks that ignore case, and a Glide request typed
 * for PictureDrawable.
 */
package com.ixlefen.component.imageloader.util

import android.content.Context
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.RequestManager

/**
 * The argument order is the reverse of Util.dpToPx, which takes the context first.
 */
fun dpToPx(dp: Int, context: Context): Int = Util.dpToPx(context, dp)

fun <T1 : Any, T2 : Any> ifBothNotNull(p1: T1?, p2: T2?, bothNotNull: (T1, T2) -> Unit) {
    if (p1 != null && p2 != null) {
        bothNotNull(p1, p2)
    }
}

/**
 * Any receiver that is not a String, such as a Uri or File model, gives false even if its path
 * ends in the suffix.
 */
fun Any.isWebp(): Boolean {
    return this is String && this.endsWith(".webp", true)
}

fun Any.isGif(): Boolean {
    return this is String && this.endsWith(".gif", true)
}

fun Any.isSvg(): Boolean {
    return this is String && this.endsWith(".svg", true)
}

fun RequestManager.asPictureDrawable(): RequestBuilder<PictureDrawable> {
    return this.`as`(PictureDrawable::class.java)
}
