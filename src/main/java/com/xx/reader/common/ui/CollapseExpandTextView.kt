/*
 * Stacks a content TextView above a small toggle TextView in a vertical LinearLayout. refresh
 * applies all state. It picks the line limit from expanded and isDisableCollapse, sets the toggle
 * label, and after the next layout shows the toggle only if the text is expanded or its last line
 * was ellipsized. The setters for collapseMaxLine, isDisableCollapse, the expanded state and the
 * content text each call refresh. The listener hears only real changes of the expanded state.
 */
package com.xx.reader.common.ui

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Text that shows at most collapseMaxLine lines with a "展开" toggle under it, and all lines with
 * "收起" once expanded. With isDisableCollapse the whole text always shows and the toggle is hidden.
 * The toggle's click listener decides what happens (usually setIsExpand(!isExpanded())).
 */
open class CollapseExpandTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    val contentTextView: TextView = TextView(context)
    private val toggleView: TextView = TextView(context)
    private var expanded = false
    private var stateChangeListener: OnCollapseExpandStateChangeListener? = null

    /**
     * This is the line limit while collapsed; changing it applies the new limit at once.
     */
    var collapseMaxLine: Int = 5
        set(value) {
            field = value
            refresh()
        }

    var isDisableCollapse: Boolean = false
        set(value) {
            field = value
            refresh()
        }

    init {
        orientation = VERTICAL
        contentTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        contentTextView.ellipsize = TextUtils.TruncateAt.END
        addView(contentTextView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        toggleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
        toggleView.setTextColor(Color.GRAY)
        addView(toggleView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        refresh()
    }

    fun isExpanded(): Boolean = expanded

    fun setIsExpand(isExpand: Boolean) {
        if (expanded != isExpand) {
            // The callbacks fire before the state and views change, and only on a real change;
            // setting the same value again just refreshes.
            if (isExpand) stateChangeListener?.onExpand() else stateChangeListener?.onCollapse()
        }
        expanded = isExpand
        refresh()
    }

    fun setContentText(text: CharSequence?) {
        contentTextView.text = text
        refresh()
    }

    fun getContentTextSize(): Float = contentTextView.textSize

    fun setContentTextColor(color: Int) {
        contentTextView.setTextColor(color)
    }

    fun setOnExpendClickListener(listener: View.OnClickListener?) {
        toggleView.setOnClickListener(listener)
    }

    fun setOnContentTextClickListener(listener: View.OnClickListener?) {
        contentTextView.setOnClickListener(listener)
    }

    fun setOnContentTextLongClickListener(listener: View.OnLongClickListener?) {
        contentTextView.setOnLongClickListener(listener)
    }

    fun setOnCollapseExpandStateChangeListener(listener: OnCollapseExpandStateChangeListener?) {
        stateChangeListener = listener
    }

    private fun refresh() {
        if (isDisableCollapse || expanded) {
            contentTextView.maxLines = Int.MAX_VALUE
        } else {
            contentTextView.maxLines = collapseMaxLine
        }
        toggleView.text = if (expanded) "收起" else "展开"
        // The text layout for the new maxLines exists only after measuring, so the ellipsis check
        // is posted to run after that pass.
        contentTextView.post {
            val layout = contentTextView.layout
            // The text counts as cut when the last shown line holds an ellipsis; for example, 8
            // lines of text with collapseMaxLine 5 show 5 lines with the fifth ellipsized, so the
            // toggle appears as "展开".
            val cut = layout != null && layout.lineCount > 0 &&
                layout.getEllipsisCount(layout.lineCount - 1) > 0
            // When expanded nothing is ellipsized, so expanded alone keeps "收起" visible for
            // collapsing again.
            toggleView.visibility = if (!isDisableCollapse && (expanded || cut)) VISIBLE else GONE
        }
    }

    interface OnCollapseExpandStateChangeListener {
        fun onExpand()

        fun onCollapse()
    }
}
