package com.qq.reader.common.login;

import org.json.JSONObject;

/**
 * Looks at a server answer for the sign-in state: code 100 means the login expired on the server,
 * and the user is signed out with the "login expired" message.
 */
public final class LoginResponseHandler {

    public static final int CODE_LOGIN_EXPIRED = 100;

    private LoginResponseHandler() {
    }

    /** True when the answer said the login expired (and the user was signed out). */
    public static boolean handle(JSONObject response) {
        if (response == null || response.optInt("code") != CODE_LOGIN_EXPIRED) {
            return false;
        }
        if (LoginManager.isLoggedIn()) {
            LoginManager.logoutWithResource(true, com.xx.reader.R.string.logout_of_data);
        }
        return true;
    }
}
