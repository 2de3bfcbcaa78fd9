/*
 * Wraps WebView lifecycle steps. configure turns on JavaScript and high render priority.
 * onPauseWebView and onResumeWebView pause or resume the view, then tell the page about the change
 * through notifyVisibility. destroyWebView detaches the view from its parent and destroys it. Each
 * helper does nothing for a null argument, and all but notifyVisibility catch exceptions and print
 * their stack trace.
 */
package com.qq.reader.utils;

import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.qq.reader.component.logger.Logger;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class X5Util {

    public static void configure(WebSettings webSettings) {
        if (webSettings != null) {
            try {
                webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
                webSettings.setJavaScriptEnabled(true);
                // Called only on API 17 and above; it lets media start without a user tap.
                if (Build.VERSION.SDK_INT >= 17) {
                    webSettings.setMediaPlaybackRequiresUserGesture(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void notifyVisibility(final WebView view, final boolean shown) {
        Runnable hideWebRunnable = new Runnable() {
            @Override
            public void run() {
                // hashCode() here belongs to the runnable itself and matches the hash logged at
                // post time, so each execute line pairs with its post line.
                Logger.i("x5Utils", "execute runnable ----shown:" + shown + " hash:" + hashCode());
                if (view != null) {
                    String jsCode = "javascript:dispatchJSEvent('browserVisibilityChange', ";
                    JSONObject params = new JSONObject();
                    try {
                        params.put("hidden", !shown);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // For shown false the URL becomes
                    // javascript:dispatchJSEvent('browserVisibilityChange', {"hidden":true}).
                    jsCode += params.toString() + ")";
                    view.loadUrl(jsCode);
                }
            }
        };
        if (view == null) {
            return;
        }
        // The page event is dispatched 200 ms later on the view's thread.
        view.postDelayed(hideWebRunnable, 200);
        Logger.i("x5Utils", "post runnable ---shown:" + shown + " hash:" + hideWebRunnable.hashCode());
    }

    public static void destroyWebView(WebView view) {
        if (view == null) {
            return;
        }
        try {
            ViewParent parent = view.getParent();
            if ((parent != null) && (parent instanceof ViewGroup)) {
                ((ViewGroup) parent).removeView(view);
            }
            view.stopLoading();
            view.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void onPauseWebView(WebView view) {
        if (view == null) {
            return;
        }
        try {
            view.onPause();
            notifyVisibility(view, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onResumeWebView(WebView view) {
        if (view == null) {
            return;
        }
        try {
            view.onResume();
            notifyVisibility(view, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
