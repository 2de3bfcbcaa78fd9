/*
 * When the reply field gains focus, sets the soft input mode of the dialog window to always
 * visible so the keyboard stays up. Losing focus, or having no window, changes nothing.
 */
package com.qq.reader.ad.view;

import android.view.View;
import android.view.WindowManager;

class AdFeedbackDialogFocusListener implements View.OnFocusChangeListener {
    final AdFeedbackCustomDialog dialog;

    AdFeedbackDialogFocusListener(AdFeedbackCustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnFocusChangeListener
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus && this.dialog.dialog.getWindow() != null) {
            this.dialog.dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
