package com.qq.reader.component.offlinewebview.web;

import android.view.MotionEvent;
import android.view.View;

import com.tencent.smtt.sdk.WebViewCallbackClient;

/**
 * Receives the touch, scroll and over-scroll events of an X5 web view, each with the View it
 * concerns, and is handed the WebViewCallbackClient whose methods call back into this interface.
 */
public interface X5WebViewEventCallback {
    boolean onInterceptTouchEvent(MotionEvent arg0, View arg1);

    void onScrollChanged(int arg0, int arg1, int arg2, int arg3, View arg4);

    boolean dispatchTouchEvent(MotionEvent arg0, View arg1);

    boolean overScrollBy(int arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, boolean arg8, View arg9);

    boolean onTouchEvent(MotionEvent arg0, View arg1);

    void computeScroll(View arg0);

    void onOverScrolled(int arg0, int arg1, boolean arg2, boolean arg3, View arg4);

    void setWebViewCallbackClient(WebViewCallbackClient arg5);

}
