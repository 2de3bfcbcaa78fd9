package com.qq.reader.ad.view;

import android.content.DialogInterface;
import android.view.KeyEvent;

class AdFeedbackCustomDialog$2 implements DialogInterface.OnKeyListener {
    final AdFeedbackCustomDialog dialog;

    AdFeedbackCustomDialog$2(AdFeedbackCustomDialog reader93ReplyGenericdialog) {
        this.dialog = reader93ReplyGenericdialog;
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        if (i == 4) {
            this.dialog.cancel();
            return false;
        }
        return false;
    }
}
