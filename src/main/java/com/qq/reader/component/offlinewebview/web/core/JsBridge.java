package com.qq.reader.component.offlinewebview.web.core;

import android.net.Uri;

import com.qq.reader.component.logger.Logger;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Calls from web pages into the app. A page navigates to "jsbridge://GROUP/METHOD?p=ARG&p=ARG..."; the
 * handler registered under GROUP gets METHOD called with the string arguments, in order.
 */
public class JsBridge {
    private static final String TAG = "JsBridge";
    public static final String SCHEME = "jsbridge";

    /** Base of the objects whose public methods (with string arguments) pages may call. */
    public static class JsHandler {
    }

    private final Map<String, JsHandler> handlers = new HashMap<>();
    private String tag;

    public void setHandler(JsHandler handler, String group) {
        if (group == null) {
            return;
        }
        if (handler == null) {
            handlers.remove(group);
        } else {
            handlers.put(group, handler);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    /** True when the url was a bridge call and a registered handler took it. */
    public boolean dispatch(IWebView view, String url) {
        if (url == null || !url.startsWith(SCHEME + "://")) {
            return false;
        }
        Uri uri = Uri.parse(url);
        JsHandler handler = handlers.get(uri.getHost());
        String path = uri.getPath();
        if (handler == null || path == null || path.length() < 2) {
            Logger.w(TAG, "no handler for " + url);
            return false;
        }
        String methodName = path.substring(1);
        List<String> args = uri.getQueryParameters("p");
        for (Method method : handler.getClass().getMethods()) {
            if (!method.getName().equals(methodName) || method.getParameterTypes().length != args.size()) {
                continue;
            }
            boolean allStrings = true;
            for (Class<?> type : method.getParameterTypes()) {
                allStrings &= type == String.class;
            }
            if (!allStrings) {
                continue;
            }
            try {
                method.invoke(handler, args.toArray());
                return true;
            } catch (Exception e) {
                Logger.e(TAG, "call " + methodName + " failed: " + e);
                return false;
            }
        }
        Logger.w(TAG, "no method " + methodName + "/" + args.size() + " in group " + uri.getHost());
        return false;
    }
}
