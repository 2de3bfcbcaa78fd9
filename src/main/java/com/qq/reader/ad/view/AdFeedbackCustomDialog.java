/*
 * Holds the state of an ad feedback dialog that takes free-text input: the edit field, the confirm
 * button, the length cap, the toast text and the reply listener. The separate listener and watcher
 * classes in this package read these fields directly. The no-op TextWatcher base lets each watcher
 * override only the callback it needs.
 */
package com.qq.reader.ad.view;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.qq.reader.view.BaseDialog;
import com.ixlefen.baseutil.YWCommonUtil;

public class AdFeedbackCustomDialog extends BaseDialog {
    Activity activity;
    EditText replyEditText;
    String toastMessage;
    OnReplyListener replyListener;
    TextView confirmButton;
    int maxLength;

    public interface OnReplyListener {
        void onReply(BaseDialog dialog, String s);
    }

    public static class AbstractTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    /**
     * Returns early when there is no activity, because hiding the soft input needs both the
     * activity and the window token of the edit field.
     */
    final void hideKeyboard() {
        if (this.activity == null) {
            return;
        }
        YWCommonUtil.hideSoftInput(this.replyEditText.getWindowToken(), this.activity);
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
    }

    @Override
    public void show() {
        super.show();
    }
}
