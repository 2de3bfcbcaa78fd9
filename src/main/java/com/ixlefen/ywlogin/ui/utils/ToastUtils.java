/*
 * Posts short toasts to the main looper with Init.applicationContext, so callers on any thread can
 * show one; an empty message or a missing context shows nothing.
 */
package com.ixlefen.ywlogin.ui.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.qq.reader.common.Init;

/** Short toasts of the login pages, shown on the main thread. */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(String msg) {
        if (TextUtils.isEmpty(msg) || Init.applicationContext == null) {
            return;
        }
        MAIN.post(() -> Toast.makeText(Init.applicationContext, msg, Toast.LENGTH_SHORT).show());
    }
}
