// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; registration fails.
// Obfuscated names: c = registerApp, a = setLoggerEnable.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public interface IWBAPI {
    void c(Context context, AuthInfo authInfo, SdkListener listener);
    void a(boolean loggerEnable);
}
