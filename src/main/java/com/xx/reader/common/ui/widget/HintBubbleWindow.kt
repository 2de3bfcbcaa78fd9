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
        show(anchor, gravity, 0)
    }

    /** As [show], with the bubble moved by [offset] pixels away from the anchor. */
    fun show(anchor: View?, gravity: Int, offset: Int) {
        if (anchor == null) return
        val view = contentView ?: createView(context, this) ?: return
        contentView = view
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        showAsDropDown(anchor, offsetX(anchor, view), offsetY(anchor, view, gravity, offset))
    }

    /** Moves a showing bubble to the anchor's place now (after the anchor was laid out again). */
    fun updatePosition(anchor: View?, gravity: Int, offset: Int) {
        val view = contentView ?: return
        if (anchor == null || !isShowing) return
        update(anchor, offsetX(anchor, view), offsetY(anchor, view, gravity, offset), -1, -1)
    }

    private fun offsetX(anchor: View, view: View): Int = (anchor.width - view.measuredWidth) / 2

    private fun offsetY(anchor: View, view: View, gravity: Int, offset: Int): Int =
        if (gravity == Gravity.TOP) -(anchor.height + view.measuredHeight + offset) else offset

    fun close() {
        if (isShowing) {
            dismiss()
        }
    }
}
