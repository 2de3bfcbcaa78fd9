package com.xx.reader.common.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/**
 * A small hint bubble shown beside an anchor view. Subclasses give the bubble's content in
 * [createView]; [close] dismisses it.
 */
abstract class HintBubbleWindow(protected val context: Context) : PopupWindow(context) {

    private var bubbleColor: Int = Color.TRANSPARENT

    init {
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(bubbleColor))
    }

    /** The content of the bubble; null shows nothing. */
    abstract fun createView(context: Context, bubbleWindow: HintBubbleWindow): View?

    fun setBubbleColor(color: Int) {
        bubbleColor = color
        setBackgroundDrawable(ColorDrawable(color))
    }

    /** Shows the bubble above (Gravity.TOP) or below the anchor. */
    fun show(anchor: View, gravity: Int) {
        val view = contentView ?: createView(context, this) ?: return
        contentView = view
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        val x = (anchor.width - view.measuredWidth) / 2
        val y = if (gravity == Gravity.TOP) -(anchor.height + view.measuredHeight) else 0
        showAsDropDown(anchor, x, y)
    }

    fun close() {
        if (isShowing) {
            dismiss()
        }
    }
}
