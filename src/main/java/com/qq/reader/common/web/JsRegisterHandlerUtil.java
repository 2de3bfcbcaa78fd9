package com.qq.reader.common.web;

import android.app.Activity;
import android.os.Handler;

import com.qq.reader.common.web.js.JSPay;
import com.qq.reader.common.web.js.JSSearch;
import com.qq.reader.common.web.js.JSToast;
import com.qq.reader.common.web.js.JSVirtualCharacter;
import com.qq.reader.component.offlinewebview.web.core.IWebView;
import com.qq.reader.component.offlinewebview.web.core.JsBridge;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;
import com.qq.reader.module.babyq.jsbridge.JSBabyQ;

/** Registers the app's JS handlers with a page's bridge, each under the group name pages call it by. */
public class JsRegisterHandlerUtil {

    private JsRegisterHandlerUtil() {
    }

    public static void registerHandler(WebBrowserJsEx jsEx, JsBridge.JsHandler handler, String group) {
        if (jsEx != null && handler != null) {
            jsEx.setJsHandler(handler, group);
        }
    }

    /**
     * The handlers every page of the app's web dialogs gets: toasts, pay, the characters, the baby-Q helper's settings and the search button (which searches in a WebBrowser). The page key names the
     * page (its offline requests are answered through its handler).
     */
    public static void registerCommonHandlers(WebBrowserJsEx jsEx, Activity activity, IWebView webView, Handler handler, String key) {
        registerHandler(jsEx, new JSToast(activity), "JSToast");
        registerHandler(jsEx, new JSPay(activity, webView), "pay");
        registerHandler(jsEx, new JSVirtualCharacter(activity), "JSVirtualCharacter");
        registerHandler(jsEx, new JSBabyQ(), "JSBabyQ");
        registerHandler(jsEx, new JSSearch(activity), "JSSearch");
    }
}
