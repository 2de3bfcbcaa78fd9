/*
 * A bottom-sheet dialog that asks the user to confirm deleting a book. The caller builds it with
 * newInstance, which puts an optional title and body into the fragment arguments, and sets
 * deleteCallback before showing it. onViewCreated reads those arguments and uses built-in default
 * text for any that are null. It then wires the buttons: confirm runs the callback and closes the
 * sheet only when the network is available, and cancel just closes it.
 */
package com.xx.reader.bookshelf.ui

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.ReaderToast
import com.xx.reader.bookshelf.impl.R
import com.xx.reader.common.ui.widget.AbstractBottomSheet
import com.ixlefen.baseutil.YWNetUtil
import com.ixlefen.baseutil.YWResUtil

class DeleteBookDialog : AbstractBottomSheet() {
    /**
     * Invoked only from the confirm button, and only when a network is available, before the sheet
     * is dismissed; if it is null, confirm just closes the dialog.
     */
    var deleteCallback: (() -> Unit)? = null
    override fun createView(parentView: FrameLayout): View? {
        return View.inflate(context, R.layout.bs_dialog_delete_book,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hides the base sheet's header group and divider, so only the inflated delete layout is
        // visible.
        headGroupVisible(false)
        headDividerVisible(false)
        val title = arguments?.getString(BUNDLE_KEY_TITLE)
        val desc = arguments?.getString(BUNDLE_KEY_BODY)
        val titleTv = view.requireViewById<TextView>(R.id.bs_dialog_delete_book_title)
        val descriptionTv = view.requireViewById<TextView>(R.id.bs_dialog_delete_book_body)
        val confirmBtn = view.requireViewById<View>(R.id.bs_dialog_delete_book_confirm)
        val cancelBtn = view.requireViewById<View>(R.id.bs_dialog_delete_book_cancel)

        // Only null falls back to the default text. Any non-null value passed to newInstance, even
        // a blank one, is shown as given.
        titleTv.text = if (title == null) "删除本书？" else title
        descriptionTv.text = if (desc == null) "删除后同账号与其他设备将同步移除" else desc

        confirmBtn.setOnClickListener {
            // Offline, the callback is skipped and the dialog stays open after the toast, so the
            // user can retry once connected.
            if (!YWNetUtil.isNetworkAvailable(context)) {
                ReaderToast.
                makeTextWithMessage(context, YWResUtil.getString2(context, R.string.bs_no_network_action_prompt), Toast.LENGTH_SHORT).show()
            }else {
                deleteCallback?.invoke()
                dismissAllowingStateLoss()
            }
            // Click tracking runs on both branches, so offline taps are recorded too.
            EventTrackAgent.onClick(it)
        }
        cancelBtn.setOnClickListener {
            dismissAllowingStateLoss()
            EventTrackAgent.onClick(it)
        }
    }
    companion object {
        const val TAG = "DeleteBookDialog"
        const val BUNDLE_KEY_TITLE = "bundle_key_title"
        const val BUNDLE_KEY_BODY = "bundle_key_body"

        /**
         * Either value may be null; a null value makes onViewCreated show the matching default
         * text.
         */
        fun newInstance(title: String?, body: String?): DeleteBookDialog {
            return DeleteBookDialog().apply {
                arguments = Bundle().apply {
                    putString(BUNDLE_KEY_TITLE,title)
                    putString(BUNDLE_KEY_BODY,body)
                }
            }
        }
    }
}
