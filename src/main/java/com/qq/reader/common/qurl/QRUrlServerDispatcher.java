package com.qq.reader.common.qurl;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's table of qurl servers: maps a server name to its {@link URLServer} class, creates the
 * server for one qurl, and opens plain web addresses in the app's browser screen.
 */
public class QRUrlServerDispatcher {

    private static final String TAG = "QRUrlServerDispatcher";
    static final String WEB_ACTIVITY = "com.qq.reader.activity.WebBrowserForContents";
    static final String WEB_CONTENT = "com.xx.reader.WebContent";

    private final Map<String, Class<? extends URLServer>> servers = new HashMap<>();

    public synchronized void register(String serverName, Class<? extends URLServer> cls) {
        servers.put(serverName, cls);
    }

    public synchronized boolean has(String serverName) {
        return servers.containsKey(serverName);
    }

    /** The server registered under serverName for this action and query, or null. */
    public URLServer create(Activity activity, String serverName, String action, String query) {
        Class<? extends URLServer> cls;
        synchronized (this) {
            cls = servers.get(serverName);
        }
        if (cls == null) {
            return null;
        }
        try {
            Constructor<? extends URLServer> c = cls.getConstructor(Activity.class, String.class, String.class);
            return c.newInstance(activity, action, query);
        } catch (Exception e) {
            Log.e(TAG, "create " + serverName + " failed", e);
            return null;
        }
    }

    /** Opens a web address in the browser screen. */
    public boolean openWebPage(Activity activity, String url, JumpActivityParameter parameter) {
        if (activity == null) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, WEB_ACTIVITY);
        intent.putExtra(WEB_CONTENT, url);
        int requestCode = -1;
        if (parameter != null) {
            if (parameter.getFlag() != 0) {
                intent.addFlags(parameter.getFlag());
            }
            requestCode = parameter.getRequestCode();
        }
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
        return true;
    }
}
