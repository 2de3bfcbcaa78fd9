@file:JvmName("DpExtension")

package com.ixlefen.component.imageloader.util

import android.content.Context

/** `12.dpToPx(context)`: this many dp in pixels, rounded. */
fun Int.dpToPx(context: Context): Int = Util.dpToPx(context, this)
