/*
 * Shows a bottom sheet with a centered title, body text and confirm and cancel buttons whose
 * labels and behaviour come from a Builder. Builder.build attaches itself to a new dialog, and
 * onViewCreated reads that builder to fill the head and the buttons. The dialog must therefore
 * come from build for these values to appear.
 */
package com.xx.reader.virtualcharacter.ui.common

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.xx.reader.virtualcharacter.R

class AlertDialog : AbstractBottomSheet() {

    private var confirmView: TextView? = null

    private var cancelView: TextView? = null

    private var builder:Builder? = null

    override fun createView(parent: FrameLayout): View? {
        return View.inflate(context,R.layout.vc_dialog_alert_button_group, null)
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        headDividerVisible(false)
        headGravity(Gravity.CENTER)
        headIconVisible(false)
        headTitle?.text = builder?.title
        headBody?.text = builder?.body
        confirmView = v.findViewById(R.id.vc_alert_dialog_confirm)
        cancelView = v.findViewById(R.id.vc_alert_dialog_cancel)
        confirmView?.setOnClickListener {
            // The callback decides whether the sheet closes: true, or no builder at all, dismisses
            // it, while false keeps it open. The click is tracked in either case.
            val back = builder?.confirmCallback?.invoke(this@AlertDialog)?: true
            if(back){
                this@AlertDialog.dismiss()
            }
            EventTrackAgent.onClick(it)
        }
        cancelView?.setOnClickListener {
            val back = builder?.cancelCallback?.invoke(this@AlertDialog)?: true
            if(back){
                this@AlertDialog.dismiss()
            }
            EventTrackAgent.onClick(it)
        }
        confirmView?.text = builder?.confirmText
        cancelView?.text = builder?.cancelText
    }

    class Builder{

        var title: String? = null
        var body: String? = null
        var confirmText:String = "确认"
            private set
        var cancelText:String = "取消"
            private set
        /**
         * Both callbacks return true by default, so a button that is never configured simply
         * dismisses.
         */
        var confirmCallback:((AlertDialog)-> Boolean) = {true}
            private set
        var cancelCallback:((AlertDialog)-> Boolean) = {true}
            private set

        fun build():AlertDialog{
            val dialog = AlertDialog()
            dialog.builder = this
            return dialog
        }

        /**
         * Sets the confirm label and action together; leaving out the callback resets the action
         * to dismiss only.
         */
        fun setConfirmButton(text:String, callback:(AlertDialog)-> Boolean = {true}){
            this.confirmText = text
            this.confirmCallback = callback
        }


    }

    companion object{
        const val TAG = "AlertDialog"
    }

}
