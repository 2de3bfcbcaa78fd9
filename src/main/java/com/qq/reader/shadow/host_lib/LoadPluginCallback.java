/*
 * Keeps a single process-wide Callback in a static field. Callers install it with setCallback and
 * read it back with getCallback. The interface receives a plugin part key before a load, and the
 * loaded ApplicationInfo, ClassLoader and Resources after it.
 */
package com.qq.reader.shadow.host_lib;

import android.content.pm.ApplicationInfo;
import android.content.res.Resources;

public class LoadPluginCallback {

    /**
     * Null until setCallback runs; each call replaces the previous callback.
     */
    private static Callback sCallback;


    public static void setCallback(Callback callback) {
        LoadPluginCallback.sCallback = callback;
    }

    public static Callback getCallback() {
        return sCallback;
    }

    public interface Callback {
        void beforeLoadPlugin(String partKey);

        void afterLoadPlugin(String partKey, ApplicationInfo applicationInfo, ClassLoader classLoader, Resources resources);
    }
}
