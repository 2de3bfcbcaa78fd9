/*
 * Keeps the confirm button enabled only while the reply contains non-whitespace characters,
 * checked on every text change, so a field of only spaces counts as empty. The current state is
 * read first, so setEnabled runs only when the state actually flips.
 */
package com.qq.reader.ad.view;

import android.text.TextUtils;

class AdFeedbackDialogConfirmStateWatcher extends AdFeedbackCustomDialog.AbstractTextWatcher {
    final AdFeedbackCustomDialog dialog;

    AdFeedbackDialogConfirmStateWatcher(AdFeedbackCustomDialog dialog) {
        this.dialog = dialog;
    }

    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if (!TextUtils.isEmpty(this.dialog.replyEditText.getText().toString().trim())) {
            if (!this.dialog.confirmButton.isEnabled()) {
                this.dialog.confirmButton.setEnabled(true);
            }
        } else if (this.dialog.confirmButton.isEnabled()) {
            this.dialog.confirmButton.setEnabled(false);
        }
    }
}
