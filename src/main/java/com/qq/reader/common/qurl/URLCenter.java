/*
 * Resolves a URL string to a handler. Web addresses go to the dispatcher's browser screen. Qurls
 * are split into a server, an action and an encoded query; the dispatcher builds the server, which
 * is given the URL and jump parameter, checked with isValidAction and run by parserURL. The
 * dispatcher is static state shared by all callers, and registerURLServer adds to whichever
 * dispatcher is current. Each failed step returns false.
 */
package com.qq.reader.common.qurl;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qq.reader.common.config.CommonConstant;

import java.util.List;
import java.util.Map;

/**
 * Runs in-app URLs. A qurl ("uniteqqreader://nativepage/SERVER/ACTION?QUERY", also with the
 * "unitexxreader" scheme) goes to the {@link URLServer} registered under SERVER; an http(s)
 * address opens in the browser screen.
 */
public class URLCenter {

    private static final String TAG = "URLCenter";
    private static final String[] SCHEMES = {"uniteqqreader", "unitexxreader"};
    private static final String HOST = "nativepage";

    /**
     * Replaced only by init with a non-null dispatcher; servers registered on the old instance are
     * not carried over.
     */
    private static QRUrlServerDispatcher dispatcher = new QRUrlServerDispatcher();

    public static void init(QRUrlServerDispatcher d) {
        if (d != null) {
            dispatcher = d;
        }
    }

    public static void registerURLServer(String serverName, Class<? extends URLServer> cls) {
        dispatcher.register(serverName, cls);
    }

    private static boolean isAppScheme(String scheme) {
        for (String s : SCHEMES) {
            // Scheme comparison ignores case, so an upper-case scheme still counts.
            if (s.equalsIgnoreCase(scheme)) {
                return true;
            }
        }
        return false;
    }

    /** true for any URL of the app's schemes. */
    public static boolean isMatchQURL(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        return uri.getScheme() != null && isAppScheme(uri.getScheme());
    }

    /** true only for a native-page qurl of the app's schemes. */
    public static boolean isMatchOnlyQURL(String url) {
        if (!isMatchQURL(url)) {
            return false;
        }
        // A URL with an app scheme but another host passes isMatchQURL yet fails here.
        return HOST.equalsIgnoreCase(Uri.parse(url.trim()).getHost());
    }

    /** true only for a qurl of the clip-code server (links shared through the clipboard). */
    public static boolean isMatchOnlyClipCode(String url) {
        if (!isMatchOnlyQURL(url)) {
            return false;
        }
        List<String> segs = Uri.parse(url.trim()).getPathSegments();
        // The first path segment must equal the clip-code server name exactly, case included.
        return !segs.isEmpty() && segs.get(0).equals(CommonConstant.Config.clipCodeServerName);
    }

    public static Map<String, String> getQueryStringMap(String query) {
        return URLServer.parseQuery(query);
    }

    public static boolean excuteURL(Activity activity, String url) throws Exception {
        return excuteURL(activity, url, null);
    }

    /** Runs the URL; false when nothing handles it. */
    public static boolean excuteURL(Activity activity, String url, JumpActivityParameter parameter) throws Exception {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        url = url.trim();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            return dispatcher.openWebPage(activity, url, parameter);
        }
        if (!isMatchOnlyQURL(url)) {
            Log.w(TAG, "not a qurl: " + url);
            return false;
        }
        List<String> segs = uri.getPathSegments();
        if (segs.isEmpty()) {
            return false;
        }
        String serverName = segs.get(0);
        String action = segs.size() > 1 ? segs.get(1) : "";
        URLServer server = dispatcher.create(activity, serverName, action, uri.getEncodedQuery());
        if (server == null) {
            Log.w(TAG, "no server for " + url);
            return false;
        }
        // Both are set before isValidAction, and a rejected action returns false without parserURL
        // running.
        server.setUrl(url);
        server.setJumpParameter(parameter);
        if (!server.isValidAction()) {
            Log.w(TAG, "action not accepted: " + url);
            return false;
        }
        return server.parserURL();
    }
}
