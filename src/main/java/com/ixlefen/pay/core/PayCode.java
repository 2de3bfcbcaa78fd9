package com.ixlefen.pay.core;

import android.text.TextUtils;

/** The text shown for a failed pay request: the server's message, else the code. */
public class PayCode {

    public static String getErrorMsg(int code, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        return "pay error " + code;
    }
}
