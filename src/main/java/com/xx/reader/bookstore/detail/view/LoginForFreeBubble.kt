/*
 * A frame layout that inflates a bubble with two text lines and an icon, lets callers set both
 * texts and the icon background, and on slideIn animates both children to the right only once.
 */
package com.xx.reader.bookstore.detail.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookFrameLayout
import com.xx.reader.R

class LoginForFreeBubble  @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : HookFrameLayout(context, attrs, defStyleAttr) {

    private var textGroup: View? = null
    private var iconView: View? = null
    private var text1View: TextView? = null
    private var text2View: TextView? = null
    /**
     * Cleared by the first slideIn, so every later call returns without animating.
     */
    private var canAnimate = true

    init {
        LayoutInflater.from(context).inflate(R.layout.book_detail_login_free_bubble_layout, this)
        text1View = findViewById(R.id.book_detail_free_text1)
        text2View = findViewById(R.id.book_detail_free_text2)
        textGroup = findViewById(R.id.book_detail_free_text_group)
        iconView = findViewById(R.id.book_detail_free_icon)
    }

    fun setText(text1: String?, text2: String?) {
        text1View?.text = text1
        text2View?.text = text2
    }

    fun setIcon(resId: Int) {
        iconView?.setBackgroundResource(resId)
    }

    fun slideIn() {
        if (!canAnimate) {
            return
        }
        // This places the icon flush with the bubble's right edge. For example, a width of 300 and
        // an icon width of 40 give a translationX of 260, while the text group shifts by the full
        // width. Before layout both widths are 0, so the translations would be 0 and the flag
        // would still be cleared.
        val toX = width - (iconView?.width ?: 0)
        textGroup?.animate()?.translationX(width.toFloat())?.start()
        iconView?.animate()?.translationX(toX.toFloat())?.start()
        canAnimate = false
    }
}
