// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.sdk;

import android.view.MotionEvent;
import android.view.View;

/** Receives the web view's touch and scroll calls; it runs the default behaviour through WebView.super_*. */
public interface WebViewCallbackClient {
    boolean onTouchEvent(MotionEvent event, View view);
    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                         int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view);
    void computeScroll(View view);
    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view);
    void onScrollChanged(int l, int t, int oldl, int oldt, View view);
    boolean dispatchTouchEvent(MotionEvent ev, View view);
    boolean onInterceptTouchEvent(MotionEvent ev, View view);
    default void invalidate() { }
}
