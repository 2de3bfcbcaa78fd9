/*
 * Cancels the feedback dialog when the back key arrives. It returns false for every key, including
 * back, so the event is never reported as consumed.
 */
package com.qq.reader.ad.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AdFeedbackDialogBackKeyListener implements DialogInterface.OnKeyListener {
    final AdFeedbackCustomDialog dialog;

    AdFeedbackDialogBackKeyListener(AdFeedbackCustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.dialog.cancel();
            return false;
        }
        return false;
    }
}
