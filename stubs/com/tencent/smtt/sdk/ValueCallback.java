// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
    @Override
    void onReceiveValue(T value);
}
