package com.qq.reader.ad.view;

import android.view.View;

class AdFeedbackCustomDialog$1 implements View.OnFocusChangeListener {
    final AdFeedbackCustomDialog dialog;

    AdFeedbackCustomDialog$1(AdFeedbackCustomDialog reader93ReplyGenericdialog) {
        this.dialog = reader93ReplyGenericdialog;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean z) {
        if (z && this.dialog.dialog.getWindow() != null) {
            this.dialog.dialog.getWindow().setSoftInputMode(5);
        }
    }
}
