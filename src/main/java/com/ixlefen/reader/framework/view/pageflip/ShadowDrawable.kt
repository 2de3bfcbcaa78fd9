/*
 * Builds a new linear GradientDrawable shadow that fades from startColor to transparent, running
 * top-to-bottom or left-to-right depending on one flag.
 */
package com.ixlefen.reader.framework.view.pageflip

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class ShadowDrawable {

    companion object {
        /**
         * 创建阴影
         *
         * @param horizontal 为 true 时上下渐变，否则左右渐变
         */
        @JvmStatic
        fun createShadowDrawable(horizontal: Boolean): Drawable {
            // In Kotlin 0x80111111 is a Long literal, so toInt() is needed to keep its ARGB bits;
            // endColor has a zero alpha byte, which makes the gradient end fully transparent.
            val startColor = 0x80111111.toInt()
            val endColor = 0x111111

            if (horizontal) {
                return GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, intArrayOf(startColor, endColor)).apply {
                    gradientType = GradientDrawable.LINEAR_GRADIENT
                }
            } else {
                return GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor)).apply {
                    gradientType = GradientDrawable.LINEAR_GRADIENT
                }
            }
        }
    }
}
