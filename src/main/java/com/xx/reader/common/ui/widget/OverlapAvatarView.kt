/*
 * Shows a horizontal row of square 20dp image views, one per url, each loaded with a border. Every
 * view after the first is pulled left by a third of its width, so the views overlap.
 */
package com.xx.reader.common.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * A row of small round avatars, each overlapping the one before it by a third.
 */
class OverlapAvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    init {
        orientation = HORIZONTAL
    }

    fun setAvatarList(list: List<String>?) {
        // The whole row is rebuilt on each call; a null or empty list leaves it empty.
        removeAllViews()
        // Converts 20dp to pixels: at density 3.0 this is 60px, giving each later view a -20px
        // left margin.
        val size = (20 * resources.displayMetrics.density).toInt()
        list?.forEachIndexed { index, url ->
            val iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            val lp = LayoutParams(size, size)
            if (index > 0) lp.leftMargin = -size / 3
            addView(iv, lp)
            YWImageLoader.displayImageWithBorder(iv, url)
        }
    }
}
