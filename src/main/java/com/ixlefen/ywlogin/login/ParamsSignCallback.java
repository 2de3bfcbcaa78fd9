package com.ixlefen.ywlogin.login;

import android.content.ContentValues;

/** Lets the app sign the parameters of a sign-in request. */
public interface ParamsSignCallback {

    String sign(ContentValues params);
}
