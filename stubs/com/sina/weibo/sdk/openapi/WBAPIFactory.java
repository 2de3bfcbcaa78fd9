// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; registration fails.
// Obfuscated name: a = createWBAPI.
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

public class WBAPIFactory {
    public static IWBAPI a(Context context) {
        return new IWBAPI() {
            @Override public void c(Context ctx, AuthInfo authInfo, SdkListener listener) {
                if (listener != null) listener.b(new Exception("weibo sdk not available"));
            }
            @Override public void a(boolean loggerEnable) { }
        };
    }
}
