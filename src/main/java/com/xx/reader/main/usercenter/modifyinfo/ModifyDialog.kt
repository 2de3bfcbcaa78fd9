/*
 * Shows a full-width dialog anchored to the bottom of the screen, with cancel and save buttons.
 * onCreateDialog styles the window, onCreateView sizes it and inflates the layout, and
 * onViewCreated wires the buttons. Save hands the click to the caller's positive listener and then
 * closes the dialog, while cancel finishes the host activity. Both clicks are reported to the
 * tracking agent.
 */
package com.xx.reader.main.usercenter.modifyinfo

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.xx.reader.R

class ModifyDialog : HookDialogFragment() {
     var negativeBtnClickListener: View.OnClickListener? = null
     /**
      * The caller sets this before the dialog is shown, because it is read only when save is
      * tapped.
      */
     var positiveBtnClickListener : View.OnClickListener? = null
    private var cancel : TextView ? = null
    private var save : TextView ? = null
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog  = super.onCreateDialog(savedInstanceState)
        setupDialogStyle(dialog)
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        return inflater.inflate(R.layout.xx_layout_modify_nickname_dialog, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun setupDialogStyle(dialog: Dialog) {
        // Runs in onCreateDialog, before the fragment adds any content, because a window feature
        // must be requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val attr = dialog.window?.attributes
        attr?.gravity = Gravity.BOTTOM
        attr?.windowAnimations = R.style.Animation_menuAnim
        // Assigning the attributes back applies the new gravity and animation to the window.
        dialog.window?.attributes = attr
        dialog.window?.setBackgroundDrawable(ColorDrawable(0))
        // Zero padding lets the content reach the screen edges at full width.
        dialog.window?.decorView?.setPadding(0,0,0,0)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }


    private fun initView(){
        cancel = dialog?.findViewById<View>(R.id.cancel_save_modify_name) as TextView
        save = dialog?.findViewById<View>(R.id.save_modify_name) as TextView
        cancel?.setOnClickListener {
            // This ends the host activity rather than just dismissing the dialog.
            activity?.finish()
            EventTrackAgent.onClick(it)
        }
        save?.setOnClickListener {
            // The listener runs before dismiss, so it still sees the dialog as shown.
            positiveBtnClickListener?.onClick(it)
            dismiss()
            EventTrackAgent.onClick(it)
        }

    }
}
