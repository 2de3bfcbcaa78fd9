package com.qq.reader.component.offlinewebview.web.core;

import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Calls from a web page into registered Java handlers. A page navigates to
 * "jsbridge://group/method/arg1/arg2...", or with the arguments as a JSON array in the "p" query
 * parameter ("jsbridge://group/method?p=[...]"); the public method of that name and argument
 * count (all String) on the group's handler runs. With a "callback" parameter, a non-null result
 * is handed back to the page as javascript:callback(result).
 */
public class JsBridge {
    public static final String SCHEME = "jsbridge";

    /** Base of the objects whose public String methods a page may call. */
    public static class JsHandler {
    }

    private final ConcurrentHashMap<String, JsHandler> handlers = new ConcurrentHashMap<>();
    private String tag;

    public void setHandler(JsHandler handler, String group) {
        if (handler == null) {
            handlers.remove(group);
        } else {
            handlers.put(group, handler);
        }
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** True when msg was a bridge call (handled or not), false for any other URL. */
    public boolean dispatch(IWebView view, String msg) {
        if (msg == null || !msg.startsWith(SCHEME + "://")) {
            return false;
        }
        Uri uri = Uri.parse(msg);
        JsHandler handler = handlers.get(String.valueOf(uri.getHost()));
        List<String> segments = uri.getPathSegments();
        if (handler == null || segments.isEmpty()) {
            return true;
        }
        String methodName = segments.get(0);
        List<String> args = new ArrayList<>(segments.subList(1, segments.size()));
        String p = uri.getQueryParameter("p");
        if (p != null) {
            try {
                JSONArray array = new JSONArray(p);
                args.clear();
                for (int i = 0; i < array.length(); i++) {
                    Object o = array.get(i);
                    args.add(o == JSONObject.NULL ? null : String.valueOf(o));
                }
            } catch (Exception e) {
                args.clear();
                args.add(p);
            }
        }
        Object result = invoke(handler, methodName, args);
        String callback = uri.getQueryParameter("callback");
        if (callback != null && result != null && view != null) {
            view.loadUrl("javascript:" + callback + "(" + JSONObject.quote(String.valueOf(result)) + ")");
        }
        return true;
    }

    private Object invoke(JsHandler handler, String name, List<String> args) {
        for (Method m : handler.getClass().getMethods()) {
            if (!m.getName().equals(name) || m.getParameterTypes().length != args.size()
                    || Modifier.isStatic(m.getModifiers()) || m.getDeclaringClass() == Object.class) {
                continue;
            }
            boolean allStrings = true;
            for (Class<?> t : m.getParameterTypes()) {
                allStrings &= t == String.class;
            }
            if (!allStrings) {
                continue;
            }
            try {
                return m.invoke(handler, args.toArray());
            } catch (Exception e) {
                android.util.Log.w("JsBridge", "[" + tag + "] " + name + " failed", e);
                return null;
            }
        }
        return null;
    }
}
