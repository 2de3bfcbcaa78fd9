package com.qq.reader.common.web;

import com.qq.reader.component.offlinewebview.web.core.JsBridge;
import com.qq.reader.component.offlinewebview.web.core.WebBrowserJsEx;

/** Registers the app's JS handlers with a page's bridge, each under the group name pages call it by. */
public class JsRegisterHandlerUtil {

    private JsRegisterHandlerUtil() {
    }

    public static void registerHandler(WebBrowserJsEx jsEx, JsBridge.JsHandler handler, String group) {
        if (jsEx != null && handler != null) {
            jsEx.setJsHandler(handler, group);
        }
    }
}
