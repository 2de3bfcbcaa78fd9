package com.qq.reader.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.xx.reader.R;

/**
 * Loading dialog of the sign-in screens: the login_loading_dialog layout with one message line;
 * the back key goes to the key listener set by the screen.
 */
public class LoginLoadingDialog extends Dialog {
    private final TextView msgView;

    public LoginLoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.login_loading_dialog);
        setCanceledOnTouchOutside(false);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        msgView = findViewById(R.id.login_loading_msg);
    }

    public void setMessage(String message) {
        msgView.setText(message);
    }

    public void setLoadingText(String text) {
        setMessage(text);
    }

    public void setKeyListener(DialogInterface.OnKeyListener listener) {
        if (listener != null) {
            setOnKeyListener(listener);
        }
    }

    public void setOnDialogKeyListener(DialogInterface.OnKeyListener listener) {
        setKeyListener(listener);
    }
}
