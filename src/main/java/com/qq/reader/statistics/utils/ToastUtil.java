package com.qq.reader.statistics.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Toasts of the selector's screens. */
public class ToastUtil {

    /** Shows text for duration (Toast.LENGTH_SHORT or LENGTH_LONG); empty text shows nothing. */
    public static void f(Context context, String text, int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }
}
