/*
 * Carries an image's real size, the size it is drawn at, and its scale type.
 */
package com.xx.reader.read.ui.line.media

import android.widget.ImageView

data class MediaTextImageDrawInfo(
    private val imgWidth: Int, //真实宽度
    private val imgHeight: Int,//真实高度
    val drawWidth: Int,
    val drawHeight: Int,
    private val scaleType: ImageView.ScaleType
)
