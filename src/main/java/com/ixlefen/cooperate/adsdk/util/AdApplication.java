package com.ixlefen.cooperate.adsdk.util;

import android.app.Application;
import android.content.Context;

/**
 * Holds the host application's context for the ad SDK; set once at init.
 */
public class AdApplication {
    private static Context context;

    public static void init(Context c) {
        if (c != null) {
            context = c.getApplicationContext() != null ? c.getApplicationContext() : c;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static Application getApplication() {
        return context instanceof Application ? (Application) context : null;
    }
}
