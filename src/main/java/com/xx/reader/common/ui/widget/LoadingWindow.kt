package com.xx.reader.common.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A loading box (spinner and message) laid over a container of the caller's choice, such as a
 * dialog's content view, instead of opening a window of its own.
 */
class LoadingWindow(context: Context) {

    private val messageView = TextView(context)

    private val rootView = FrameLayout(context)

    init {
        val density = context.resources.displayMetrics.density
        val pad = (20 * density).toInt()
        val box = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            background = GradientDrawable().apply {
                cornerRadius = 12 * density
                setColor(0xCC000000.toInt())
            }
        }
        box.addView(ProgressBar(context), LinearLayout.LayoutParams((40 * density).toInt(), (40 * density).toInt()))
        messageView.setTextColor(Color.WHITE)
        messageView.visibility = View.GONE
        box.addView(messageView, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
            topMargin = (10 * density).toInt()
        })
        rootView.addView(box, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // The overlay takes the touches, so the content below can't be used while it shows.
        rootView.isClickable = true
    }

    fun setMessage(message: String?) {
        messageView.text = message
        messageView.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
    }

    /**
     * Shows the box over group, moving it there if it is shown elsewhere. A null group shows
     * nothing.
     */
    fun showInGroup(group: ViewGroup?) {
        group ?: return
        (rootView.parent as? ViewGroup)?.removeView(rootView)
        group.addView(rootView, ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    fun dismiss() {
        (rootView.parent as? ViewGroup)?.removeView(rootView)
    }
}
