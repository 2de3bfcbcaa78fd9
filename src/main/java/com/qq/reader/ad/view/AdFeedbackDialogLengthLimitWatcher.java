/*
 * Caps the reply at the dialog's maxLength by deleting the overflow from the end of the latest
 * insertion, and shows the toast message if one is set. beforeTextChanged records where the edit
 * starts and how many characters it inserts. afterTextChanged then uses those two values to find
 * the span to cut.
 */
package com.qq.reader.ad.view;

import android.text.Editable;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.component.logger.Logger;
import com.qq.reader.view.ReaderToast;

class AdFeedbackDialogLengthLimitWatcher extends AdFeedbackCustomDialog.AbstractTextWatcher {
    final AdFeedbackCustomDialog dialog;
    /**
     * Start index of the latest edit and the count of inserted characters, both captured before
     * the text changes.
     */
    int startIndex;
    int changeCount;

    AdFeedbackDialogLengthLimitWatcher(AdFeedbackCustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        super.beforeTextChanged(charSequence, start, count, after);
        this.startIndex = start;
        this.changeCount = after;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        String text = this.dialog.replyEditText.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            if (text.length() > this.dialog.maxLength) {
                if (!TextUtils.isEmpty(this.dialog.toastMessage)) {
                    ReaderToast.makeTextWithMessage(this.dialog.activity, this.dialog.toastMessage, Toast.LENGTH_SHORT).show();
                }
                int length = text.length() - this.dialog.maxLength;
                // Example: maxLength 10 and 8 characters, with 5 pasted at index 8, give length 13
                // and overflow 3. deleteStart is 8+5-3=10 and the end is 13, so the first 2 pasted
                // characters stay. The deletion re-enters this watcher, but the shortened text no
                // longer exceeds the cap.
                int deleteStart = (this.startIndex + this.changeCount) - length;
                int endIndex = deleteStart + length;
                Logger.i("ReplyGenericDialog", "delCount = " + length + " endIndex = " + endIndex);
                // Deletes only when the computed span lies inside the current text.
                if (deleteStart >= 0 && endIndex <= text.length()) {
                    editable.delete(deleteStart, endIndex);
                }
            }
            Logger.i("ReplyGenericDialog", "afterRemove is " + this.dialog.replyEditText.getText().toString().length());
        }
    }
}
