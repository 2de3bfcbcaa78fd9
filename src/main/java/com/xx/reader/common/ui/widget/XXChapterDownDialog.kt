/*
 * Wraps a BaseDialog around a layout with a title, a description, a navigate button and a positive
 * button. The constructor inflates the layout only when the base has no dialog yet, then binds the
 * views and wires both clicks. Callers fill the text with setDesc and hook the positive action
 * with setOnPositiveListener. Navigate dismisses the dialog, while positive leaves it open and
 * hands control to the listener; both report the click to EventTrackAgent.
 */
package com.xx.reader.common.ui.widget

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.basic.R

class XXChapterDownDialog(activity: Activity?) : BaseDialog() {

    private val titleView: TextView
    private val descView: TextView
    private val navigateView: View
    private val positiveView: TextView
    private var positiveListener: OnPositiveListener? = null

    init {
        // When a dialog already exists it is kept as is, and the casts below then require it to
        // hold these ids.
        if (dialog == null) {
            initDialog(activity, null, R.layout.xx_chapter_down_failed_dialog_layout, 0, false)
        }
        titleView = findViewById(R.id.title) as TextView
        descView = findViewById(R.id.desc) as TextView
        navigateView = findViewById(R.id.navigate) as TextView
        navigateView.setOnClickListener {
            onNavigateClicked(it)
        }
        positiveView = findViewById(R.id.positive) as TextView
        positiveView.setOnClickListener {
            onPositiveClicked(it)
        }
    }

    override fun getWindow(): Window {
        // Throws if the dialog has no window.
        return dialog.window!!
    }

    private fun onNavigateClicked(view: View) {
        dismiss()
        EventTrackAgent.onClick(view)
    }

    private fun onPositiveClicked(view: View) {
        // With no listener set, the click is only tracked and the dialog stays open.
        positiveListener?.onPositive()
        EventTrackAgent.onClick(view)
    }

    fun setDesc(desc: String?) {
        descView.text = desc
    }


    fun setOnPositiveListener(listener: OnPositiveListener?) {
        positiveListener = listener
    }

    fun interface OnPositiveListener {
        fun onPositive()
    }
}
