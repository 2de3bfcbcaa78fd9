/*
 * Base bottom sheet dialog fragment anchored to the bottom of the screen. It builds a material
 * BottomSheetDialog with either a caller-chosen style or a default one, and reports dismissals to
 * an optional listener. A back button in the subclass layout dismisses the sheet without reaching
 * the listener, because a flag set on its click makes onDismiss skip it. Every other dismissal
 * reaches the listener, including one triggered by a subclass's own button.
 */
package com.xx.reader.chapter

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.annotation.StyleRes
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.qq.reader.module.readerui.view.ThemeImageView
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialogFragment
import com.xx.reader.R

open class BaseReaderPageBottomSheetDialog : BaseDialogFragment() {

    /**
     * Style resource for the dialog; 0 means the default bottom_sheet_dialog_style is used
     * instead.
     */
    @StyleRes
    var themeId = 0

    protected lateinit var ctx: Context

    /**
     * Set only by the back button click and cleared after every dismissal, so it affects only the
     * dismissal it caused.
     */
    private var isClickCloseBtn = false

    private var menuDismissListener: IOnMenuDismissListener? = null

    init {
        setGravity(Gravity.BOTTOM)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        ctx = context
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return if (themeId != 0) {
            BottomSheetDialog(ctx, themeId)
        } else
            BottomSheetDialog(ctx, R.style.bottom_sheet_dialog_style)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        ctx = activity
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        if (!isClickCloseBtn) {
            menuDismissListener?.onDismiss()
        }
        isClickCloseBtn = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back view is optional: if a layout lacks this id, findViewById yields null and no
        // click handler is set.
        val backView: ImageView? = requireView().findViewById<ThemeImageView>(R.id.profile_header_left_back)
        backView?.setOnClickListener {
            isClickCloseBtn = true
            try {
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            EventTrackAgent.onClick(it)
        }
    }

    fun setOnMenuDismissListener(listener: IOnMenuDismissListener) {
        this.menuDismissListener = listener
    }

    interface IOnMenuDismissListener {

        fun onDismiss()
    }
}
