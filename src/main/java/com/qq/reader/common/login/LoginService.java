package com.qq.reader.common.login;

import android.content.Context;

import com.qq.reader.login.client.api.define.LoginManager;
import com.qq.reader.login.client.impl.LoginClientManager;

/**
 * Sign-in work that needs no screen: refreshing the stored sign-in in the background (its states
 * go out as the "com.qq.reader.tokenrefresh" broadcast that LoginTokenRefreshReceiver turns into
 * the auto-refresh bookkeeping), and resetting that bookkeeping when a sign-in ended or was
 * cleared. The trailing flags are kept as the callers pass them.
 */
public class LoginService {

    /** Refreshes the stored sign-in of the given type; nothing to refresh when nobody is signed in. */
    public static void startLogin(Context context, int loginType, boolean isTriggerByOutOfDate, boolean flag2, boolean flag3) {
        if (!LoginClientManager.getInstance().isLoggedIn()) {
            return;
        }
        LoginClientManager.getInstance().refreshToken(isTriggerByOutOfDate);
    }

    public static void autoLogin(Context context, int loginType, boolean isTriggerByOutOfDate, boolean flag2, boolean flag3) {
        startLogin(context, loginType, isTriggerByOutOfDate, flag2, flag3);
    }

    /** A sign-in went through: pending requests and the auto-refresh state start over. */
    public static void notifyLoginSuccess(Context context, int loginType, boolean flag1, boolean flag2, boolean flag3) {
        LoginManager.resetLoginState();
        LoginManager.resetAutoRefresh("login success, type " + loginType);
    }

    public static void clearLoginState(Context context) {
        LoginManager.resetLoginState();
        LoginManager.resetAutoRefresh("login state cleared");
    }
}
