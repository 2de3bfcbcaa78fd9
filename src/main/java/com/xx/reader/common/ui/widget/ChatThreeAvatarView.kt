package com.xx.reader.common.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.ixlefen.component.imageloader.YWImageLoader

/**
 * The avatar of a chat: one round avatar, or for a group up to three smaller ones laid out in a
 * triangle inside the same square.
 */
class ChatThreeAvatarView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var urls: List<String> = emptyList()

    fun setAvatarList(list: List<String>?) {
        urls = list?.take(3) ?: emptyList()
        removeAllViews()
        urls.forEach { url ->
            val iv = ImageView(context)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            addView(iv)
            YWImageLoader.displayImageWithBorder(iv, url)
        }
        requestLayout()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val h = bottom - top
        val n = childCount
        if (n == 0) return
        if (n == 1) {
            getChildAt(0).layout(0, 0, w, h)
            return
        }
        // Two: side by side, each half wide. Three: one on top, two below.
        val size = minOf(w, h) / 2
        for (i in 0 until n) {
            val (x, y) = when {
                n == 2 -> Pair(i * (w - size), (h - size) / 2)
                i == 0 -> Pair((w - size) / 2, 0)
                else -> Pair((i - 1) * (w - size), h - size)
            }
            getChildAt(i).layout(x, y, x + size, y + size)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val size = if (childCount <= 1) minOf(measuredWidth, measuredHeight) else minOf(measuredWidth, measuredHeight) / 2
        val spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY)
        for (i in 0 until childCount) getChildAt(i).measure(spec, spec)
    }
}
