/*
 * Holds a reader theme's name, text and background colours, and its background drawable.
 */
package com.ixlefen.reader.framework.theme

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

data class YWReaderTheme(
    val name: String,
    @ColorInt
    val textColor: Int,
    @ColorInt
    val backgroundColor: Int,
    val backgroundDrawable: Drawable
)
