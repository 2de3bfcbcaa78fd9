/*
 * Shows a guide dialog about following topics, built from its own layout with the night mask
 * enabled. Its close and confirm buttons share one listener that dismisses the dialog and records
 * a click event. Each time the dialog is shown, the current time is written to BookSquareConfig.
 */
package com.qq.reader.module.booksquare.topic.main

import android.app.Activity
import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.qq.reader.module.booksquare.BookSquareConfig
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.xx.reader.R

class BookSquareFollowTopicGuideDialog(activity: Activity) : BaseDialog() {

    companion object

    /**
     * Property initializers and init blocks run in declaration order, so this listener already
     * exists when init calls bindClickListeners.
     */
    private val clickListener = View.OnClickListener { view ->
        handleClick(this, view)
    }

    init {
        initDialog(
            activity,
            null,
            R.layout.dialog_book_square_follow_topic_guide,
            15,
            true
        )

        setEnableNightMask(true)
        bindClickListeners()

        // The time is saved when the dialog actually appears, not when it is constructed, so a
        // dialog that is built but never shown records nothing.
        setOnShowListener { di -> saveShowTime(di) }
    }

    private fun saveShowTime(di: DialogInterface) {
        BookSquareConfig.setShowTopicFollowDialogTime(System.currentTimeMillis())
    }

    private fun bindClickListeners() {
        dialog.findViewById<TextView>(R.id.tv_confirm_btn)?.setOnClickListener(clickListener)
        dialog.findViewById<ImageView>(R.id.iv_close_btn)?.setOnClickListener(clickListener)
    }

    private fun handleClick(dialog: BookSquareFollowTopicGuideDialog, view: View) {
        // Both buttons dismiss; views with any other id only reach the tracking call below.
        when (view.id) {
            R.id.iv_close_btn, R.id.tv_confirm_btn -> dialog.safeDismiss()
        }
        EventTrackAgent.onClick(view)
    }


}
