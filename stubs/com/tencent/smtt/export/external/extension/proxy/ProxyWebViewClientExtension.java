// Stand-in for the X5 web core (com.tencent.smtt): hands on to android.webkit.WebView.
package com.tencent.smtt.export.external.extension.proxy;

import android.view.MotionEvent;
import android.view.View;

/** Hooks of the X5 core's web view client. The system web view never calls them; they answer "not handled". */
public class ProxyWebViewClientExtension {
    public void computeScroll(View view) { }
    public boolean dispatchTouchEvent(MotionEvent event, View view) { return false; }
    public boolean onInterceptTouchEvent(MotionEvent event, View view) { return false; }
    public boolean onTouchEvent(MotionEvent event, View view) { return false; }
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view) { }
    public void onScrollChanged(int l, int t, int oldl, int oldt, View view) { }
    public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                                int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view) { return false; }
}
