package com.qq.reader.module.bookstore.qnative;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qq.reader.module.bookstore.qnative.listener.IEventListener;

/**
 * An action of the native bookstore: a Bundle of keys (KEY_ACTION, KEY_ACTIONID, KEY_ACTIONTAG,
 * KEY_PAGEINDEX, function_type, ...) that either builds a page's request URL or is handed to an
 * IEventListener, which opens what the bundle names.
 */
public class NativeAction {

    private Bundle bundle;

    public NativeAction(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }

    public Bundle getExtras() {
        return bundle;
    }

    /** Forgets every key of the action. */
    public void reset() {
        bundle = new Bundle();
    }

    /** Hands the bundle to the listener; nothing happens without one. */
    public void execute(IEventListener listener) {
        if (listener != null) {
            listener.doFunction(bundle);
        }
    }

    /**
     * host + params, then the book (URL_BUILD_PERE_BOOK_ID as bid), action id, tag and page index of the bundle as
     * query parameters.
     */
    public String buildUrl(String host, String params) {
        StringBuilder url = new StringBuilder(host == null ? "" : host);
        if (params != null) {
            url.append(params);
        }
        if (bundle.containsKey("URL_BUILD_PERE_BOOK_ID")) {
            appendParam(url, "bid", String.valueOf(bundle.getLong("URL_BUILD_PERE_BOOK_ID")));
        }
        appendParam(url, "actionId", bundle.getString("KEY_ACTIONID"));
        appendParam(url, "actionTag", bundle.getString("KEY_ACTIONTAG"));
        if (bundle.containsKey("KEY_PAGEINDEX")) {
            appendParam(url, "pagestamp", String.valueOf(bundle.getLong("KEY_PAGEINDEX")));
        }
        return url.toString();
    }

    /** The address of params on the server's base URL, as {@link #buildUrl(String, String)} builds it. */
    public String buildUrl(String params) {
        return buildUrl(com.qq.reader.appconfig.OldServerUrl.SERVER_URL, params);
    }

    /** A page key made of the server's base URL and path. */
    public String toUrl(String path) {
        return toUrlWithHost(com.qq.reader.appconfig.OldServerUrl.SERVER_URL, path);
    }

    public String toUrlWithHost(String host, String path) {
        return (host == null ? "" : host) + (path == null ? "" : path);
    }

    /** The statistics page name of an action: "pn_" followed by the action. */
    public static String getPageName(String action) {
        if (TextUtils.isEmpty(action)) {
            return "";
        }
        return "pn_" + action;
    }

    private static void appendParam(StringBuilder url, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        // Already in the URL (the caller's params may carry it): keep the caller's value.
        if (url.indexOf("?" + name + "=") >= 0 || url.indexOf("&" + name + "=") >= 0) {
            return;
        }
        int q = url.indexOf("?");
        if (q < 0) {
            url.append('?');
        } else if (q != url.length() - 1 && url.charAt(url.length() - 1) != '&') {
            url.append('&');
        }
        url.append(name).append('=').append(Uri.encode(value));
    }
}
