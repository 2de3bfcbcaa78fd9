package com.tencent.qcloud.tuikit.tuichat.classicui.widget

import android.graphics.Bitmap

/**
 * One falling emoji of EmojiRainView: its picture, position, per-frame step and scale.
 */
class EmojiItem {
    var bitmap: Bitmap? = null
    var x: Int = 0
    var y: Int = 0
    var offsetX: Int = 0
    var offsetY: Int = 0
    var scale: Float = 1f
}
