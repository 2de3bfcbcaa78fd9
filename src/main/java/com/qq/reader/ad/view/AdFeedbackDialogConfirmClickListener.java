/*
 * On confirm, hides the keyboard first. It then passes the dialog and the untrimmed text of the
 * edit field to the reply listener, if one is set. It always reports the click for event tracking,
 * even when no listener exists.
 */
package com.qq.reader.ad.view;

import android.view.View;

import com.qq.reader.statistics.EventTrackAgent;

class AdFeedbackDialogConfirmClickListener implements View.OnClickListener {
    final AdFeedbackCustomDialog dialog;

    AdFeedbackDialogConfirmClickListener(AdFeedbackCustomDialog dialog) {
        this.dialog = dialog;
    }

    public void onClick(View view) {
        this.dialog.hideKeyboard();
        if (this.dialog.replyListener != null) {
            AdFeedbackCustomDialog.OnReplyListener onReplyListener = this.dialog.replyListener;
            AdFeedbackCustomDialog feedbackDialog = this.dialog;
            onReplyListener.onReply(feedbackDialog, feedbackDialog.replyEditText.getText().toString());
        }
        EventTrackAgent.onClick(view);
    }
}
