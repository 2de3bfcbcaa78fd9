// Stand-in for the Weibo SDK (com.sina.weibo.sdk): sign-in and sharing are not rebuilt; registration fails.
// Obfuscated names: a = onInitSuccess, b = onInitFailure.
package com.sina.weibo.sdk.openapi;

public interface SdkListener {
    void a();
    default void b(Exception e) { }
}
