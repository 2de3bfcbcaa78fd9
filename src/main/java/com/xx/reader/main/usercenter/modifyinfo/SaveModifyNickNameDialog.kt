/*
 * Shows a bottom-anchored confirmation sheet for a nickname change, with cancel and save buttons.
 * The window is styled in onCreateDialog, sized to full width in onCreateView, and its buttons are
 * wired in onViewCreated once the layout exists. Cancel closes the whole host activity, while save
 * dismisses the sheet and hands control back to the host's modifyNickname.
 */
package com.xx.reader.main.usercenter.modifyinfo

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import com.qq.reader.statistics.hook.view.HookDialogFragment
import com.xx.reader.R

class SaveModifyNickNameDialog : HookDialogFragment() {

    /**
     * Assigned in initView; reading it before onViewCreated has run throws, because it is
     * lateinit.
     */
    lateinit var cancel: TextView
    lateinit var save: TextView

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        setupDialogStyle(dialog)
        return dialog
    }

    fun setupDialogStyle(dialog: Dialog) {
        // Must come before the dialog gets its content, which is why it runs from onCreateDialog
        // and not later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.window
        val param = window?.attributes
        param?.gravity = Gravity.BOTTOM // 设置 dialog 的显示位置
        param?.windowAnimations = R.style.Animation_menuAnim // 添加dialog的动画
        // The changed attributes are written back so the new gravity and animation reach the
        // window.
        dialog.window?.attributes = param
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Clearing the decor padding, together with the transparent background, lets the layout
        // reach the screen edges.
        dialog.window?.decorView?.setPadding(0, 0, 0, 0);
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val window: Window? = dialog?.window
        // The window already exists here because onCreateDialog has run; this sets full width and
        // content height.
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return inflater.inflate(R.layout.xx_layout_modify_nickname_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    private fun initView() {
        cancel = dialog?.findViewById(R.id.cancel_save_modify_name) as TextView
        save = dialog?.findViewById(R.id.save_modify_name) as TextView
        // Cancel ends the host activity, not only this dialog.
        cancel.setOnClickListener {
            activity?.finish()
        }
        // The sheet is dismissed first, then the host activity saves; the host must be an
        // XXModifyNickNameActivity for the cast to succeed.
        save.setOnClickListener {
            dismiss()
            (activity as XXModifyNickNameActivity).modifyNickname()
        }
    }
}
