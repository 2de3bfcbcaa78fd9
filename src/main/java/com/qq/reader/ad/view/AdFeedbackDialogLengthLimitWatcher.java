package com.qq.reader.ad.view;

import android.text.Editable;
import android.text.TextUtils;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.view.ReaderToast;

class AdFeedbackDialogLengthLimitWatcher extends AdFeedbackCustomDialog.AbstractTextWatcher {
    final AdFeedbackCustomDialog dialog;
    int startIndex;
    int changeCount;

    AdFeedbackDialogLengthLimitWatcher(AdFeedbackCustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        super.beforeTextChanged(charSequence, i, i2, i3);
        this.startIndex = i;
        this.changeCount = i3;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String obj = this.dialog.replyEditText.getText().toString();
        if (!TextUtils.isEmpty(obj)) {
            if (obj.length() > this.dialog.maxLength) {
                if (!TextUtils.isEmpty(this.dialog.toastMessage)) {
                    ReaderToast.makeTextWithMessage(this.dialog.activity, this.dialog.toastMessage, 0).show();
                }
                int length = obj.length() - this.dialog.maxLength;
                int i = (this.startIndex + this.changeCount) - length;
                int i2 = i + length;
                Logger.i("ReplyGenericDialog", "delCount = " + length + " endIndex = " + i2);
                if (i >= 0 && i2 <= obj.length()) {
                    editable.delete(i, i2);
                }
            }
            Logger.i("ReplyGenericDialog", "afterRemove is " + this.dialog.replyEditText.getText().toString().length());
        }
    }
}
