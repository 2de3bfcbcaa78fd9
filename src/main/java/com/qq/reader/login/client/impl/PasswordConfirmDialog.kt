/*
 * Confirmation dialog with a title, a message and two buttons, built from the shared
 * message_dialog layout. The views are looked up once in the constructor, so the text setters can
 * be called as soon as the dialog exists. Either button first calls the matching OnClickEvent
 * method, then dismisses the dialog, then records the click.
 */
package com.qq.reader.login.client.impl

import android.widget.Button
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.R

class PasswordConfirmDialog(activity: PhonePasswordActivity) : BaseDialog() {
    interface OnClickEvent {
        fun onSure()
        fun onCancel()
    }

    private var sureButton: Button? = null
    private var cancelButton: Button? = null
    private var messageView: TextView? = null
    private var titleView: TextView? = null

    /**
     * Optional; with no listener set, both buttons still dismiss the dialog.
     */
    private var onClickEvent: OnClickEvent? = null

    init {
        super.initDialog(activity, null, R.layout.message_dialog, 1, true)
        this.setEnableNightMask(true)
        initViews()
    }

    private fun initViews() {
        // The casts throw if the layout lacks these ids, so after construction all four views are
        // non-null.
        titleView = findViewById(R.id.message_dialog_title) as TextView
        messageView = findViewById(R.id.message_dialog_message) as TextView
        sureButton = findViewById(R.id.sureButton) as Button
        cancelButton = findViewById(R.id.cancelButton) as Button
        // The listener runs before dismiss(), so it sees the dialog while it is still showing.
        sureButton?.setOnClickListener {
            onClickEvent?.onSure()
            dismiss()
            EventTrackAgent.onClick(it)
        }
        cancelButton?.setOnClickListener {
            onClickEvent?.onCancel()
            dismiss()
            EventTrackAgent.onClick(it)
        }
    }

    fun setCancelText(text: String) {
        cancelButton?.text = text
    }

    fun setOnClickEvent(onClickEvent: OnClickEvent) {
        this.onClickEvent = onClickEvent
    }

    fun setSureText(text: String) {
        sureButton?.text = text
    }

    fun setTitle(text: String) {
        titleView?.text = text

    }

    fun setMessage(text: String) {
        messageView?.text = text
    }

}
