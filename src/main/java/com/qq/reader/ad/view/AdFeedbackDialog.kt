/*
 * Shows a feedback dialog over the reading page that lists ad-feedback reasons from a string
 * array, one tappable TextView per entry. Tapping a reason or the close button dismisses the
 * dialog through dismissDialog, and each tap is reported to EventTrackAgent. A reason tap first
 * shows a toast whose message depends only on whether the network is reachable. A reply handler
 * for AdFeedbackCustomDialog sends free-text replies down the same toast path.
 */
package com.qq.reader.ad.view

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.qq.reader.common.Init
import com.qq.reader.statistics.EventTrackAgent
import com.qq.reader.view.BaseDialog
import com.qq.reader.view.ReaderToast
import com.xx.reader.R
import com.ixlefen.baseutil.YWNetUtil

class AdFeedbackDialog() : BaseDialog(), View.OnClickListener {

    /** The sheet over the reader: a tap on a reason sends the feedback and closes it. */
    constructor(activity: Activity) : this() {
        initDialog(activity, null, R.layout.ad_feedback_dialog, 1, true)
        findViewById(R.id.close_btn)?.setOnClickListener(this)
        // If the layout has no flow_layout ViewGroup, the dialog shows with no reason entries.
        val reasons = findViewById(R.id.flow_layout) as? ViewGroup
        if (reasons != null) {
            // Converts 8dp to pixels: at density 3, pad is 24px, which gives each item 48px
            // horizontal and 24px vertical padding.
            val pad = (activity.resources.displayMetrics.density * 8).toInt()
            for (reason in activity.resources.getStringArray(R.array.ad_feedback_reasons)) {
                val item = TextView(activity)
                item.text = reason
                item.setPadding(pad * 2, pad, pad * 2, pad)
                item.setOnClickListener { v ->
                    showResultToast("【" + reason + "】")
                    dismissDialog()
                    EventTrackAgent.onClick(v)
                }
                reasons.addView(item)
            }
        }
    }

    companion object

    // 自定义反馈弹窗的回复回调：处理回复后关闭该弹窗
    private fun createReplyListener(customDialog: AdFeedbackCustomDialog) =
        object : AdFeedbackCustomDialog.OnReplyListener {
            // A null or empty reply produces no toast, but the custom dialog is still cancelled.
            override fun onReply(baseDialog: BaseDialog?, msg: String?) {
                handleReply(msg)
                customDialog.cancel()
            }
        }

    private fun dismissDialog() {
        val current = dialog
        if (current != null && current.isShowing) {
            // Skips dismissal while the host activity is finishing, so the dialog's window is not
            // touched as the activity goes away.
            if (!activity.isFinishing()) {
                current.dismiss()
            }
        }
    }

    private fun handleReply(reply: String?) {
        if (reply.isNullOrEmpty()) {
            return
        }
        showResultToast("【其他】：" + reply)
    }

    /**
     * Picks one of two fixed messages by network availability at the moment of the tap.
     */
    private fun showResultToast(feedbackSummary: String?) {
        if (YWNetUtil.isNetworkAvailable(Init.applicationContext)) {
            showToast("感谢你的意见，我们会尽快处理")
        } else {
            showToast("网络异常，请稍后重试")
        }
    }

    private fun showToast(toastText: String?) {
        if (toastText.isNullOrEmpty()) return
        ReaderToast.makeTextWithMessage(Init.applicationContext, toastText, Toast.LENGTH_SHORT).show()
    }

    override fun onClick(v: View?) {
        // Only close_btn is handled here; every click, handled or not, still goes to
        // EventTrackAgent.
        when (v?.id) {

            R.id.close_btn ->
                dismissDialog()

        }
        EventTrackAgent.onClick(v)
    }

    override fun onDismiss() {
        super.onDismiss()

    }


}
