package com.qq.reader.common.login.model;

import android.content.Context;

/**
 * The login info of the current user as the older screens read it (the signed-in
 * {@link LoginUser} is one).
 */
public interface LoginInfo {

    /** 1 while the user is signed in, 0 otherwise. */
    int getLoginStatus(Context context);
}
