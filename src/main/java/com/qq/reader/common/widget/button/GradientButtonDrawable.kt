package com.qq.reader.common.widget.button

import android.graphics.drawable.GradientDrawable

/** A button background: a left-to-right gradient from startColor to endColor. */
class GradientButtonDrawable(startColor: Int, endColor: Int) :
    GradientDrawable(Orientation.LEFT_RIGHT, intArrayOf(startColor, endColor))
