/*
 * Builds its view in code: a dark rounded box holding a spinner and a message line that stays
 * hidden until text is set, centred in a dialog with a transparent window background. Neither the
 * back key nor a tap outside closes it, so the caller must dismiss it.
 */
package com.xx.reader.common.ui.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A small modal loading box (spinner and optional message) shown while a request runs.
 */
class LoadingDialog(context: Context) : Dialog(context) {

    private val messageView = TextView(context)

    init {
        // Sizes are given in dp and converted with the screen density; at density 3 the padding is
        // 60 px and the spinner 120 px.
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
        setContentView(box)
        // A transparent window background leaves only the rounded box visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    fun setMessage(message: String?) {
        messageView.text = message
        // A null or empty message hides the line, so it takes no space under the spinner.
        messageView.visibility = if (TextUtils.isEmpty(message)) View.GONE else View.VISIBLE
    }
}
