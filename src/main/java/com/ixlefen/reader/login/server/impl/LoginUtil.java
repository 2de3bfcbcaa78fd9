package com.ixlefen.reader.login.server.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Checks of the sign-in parameters the server layer is given, and posting to the main thread.
 */
public class LoginUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** Throws when the uin or key of the signed-in account is missing. */
    public static void checkLoginParams(String loginUin, String loginKey) {
        if (TextUtils.isEmpty(loginUin)) {
            throw new IllegalArgumentException("loginUin 不可为空");
        }
        if (TextUtils.isEmpty(loginKey)) {
            throw new IllegalArgumentException("loginKey 不可为空");
        }
    }

    /** Throws when any value a phone bind needs is missing. */
    public static void checkBindParams(String loginUin, String loginKey, String phone, String verifyCode, String sessionKey) {
        checkLoginParams(loginUin, loginKey);
        if (TextUtils.isEmpty(phone)) {
            throw new IllegalArgumentException("PHONE_NUMBER 不可为空");
        }
        if (TextUtils.isEmpty(verifyCode)) {
            throw new IllegalArgumentException("PHONE_VERIFY_CODE 不可为空");
        }
        if (TextUtils.isEmpty(sessionKey)) {
            throw new IllegalArgumentException("PHONE_SEND_SESSION_KEY 不可为空");
        }
    }

    /** Runs the task on the main thread: inline when already there, else posted. */
    public static void post(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN.post(task);
        }
    }
}
