/*
 * Builds a tab title from a padded text view and a hidden 6dp oval dot in a RelativeLayout, with
 * the dot pinned to the text view's top-right corner. setTabSelected switches bold type and the
 * text color resource, and setShowRedDot toggles the dot.
 */
package com.xx.reader.virtualcharacter.ui.prop.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlefen.baseutil.YWResUtil
import com.xx.reader.virtualcharacter.R

/**
 * A tab title with an optional red dot at its top right.
 */
class RedDotTabView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val nameView = TextView(context)
    private val redDot = View(context)

    init {
        val density = resources.displayMetrics.density
        val pad = (12 * density).toInt()
        // The generated id is needed so the dot's ALIGN_TOP and ALIGN_RIGHT rules can refer to the
        // text view.
        nameView.id = View.generateViewId()
        nameView.gravity = Gravity.CENTER
        nameView.setPadding(pad, pad / 2, pad, pad / 2)
        addView(nameView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        val size = (6 * density).toInt()
        redDot.background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(0xFFFF4D4F.toInt())
        }
        addView(redDot, LayoutParams(size, size).apply {
            addRule(ALIGN_TOP, nameView.id)
            // The rules align to the text view's bounds, which include its padding, so the dot
            // sits at the padded corner.
            addRule(ALIGN_RIGHT, nameView.id)
        })
        redDot.visibility = View.GONE
    }

    fun setTabName(name: String?) {
        nameView.text = name
    }

    fun setTabSelected(selected: Boolean) {
        // Sets the selected state on the layout itself as well as restyling the text.
        isSelected = selected
        nameView.setTypeface(null, if (selected) Typeface.BOLD else Typeface.NORMAL)
        nameView.setTextColor(YWResUtil.getColor(context,
            if (selected) R.color.neutral_content else R.color.neutral_content_medium))
    }

    fun setShowRedDot(show: Boolean) {
        redDot.visibility = if (show) View.VISIBLE else View.GONE
    }
}
