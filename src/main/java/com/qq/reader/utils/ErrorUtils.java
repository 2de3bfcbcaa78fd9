package com.qq.reader.utils;

import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.view.ReaderToast;
import com.xx.reader.ReaderApplication;

/**
 * The server's error answers: which codes carry a message for the user, and showing it.
 */
public class ErrorUtils {

    /**
     * A business error (a positive code other than 0) comes with a message meant for the user; 0 is
     * success and negative codes are the client's own connection or parse errors.
     */
    public static boolean shouldShowMsg(int code) {
        return code > 0;
    }

    /** Shows the server's message as a toast (type 1: long, else short); an empty message shows nothing. */
    public static void showMsg(int type, String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        ReaderToast.makeText(ReaderApplication.getApplicationImp(), msg,
                type == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
