/*
 * Holds the process-wide common event parameters and the application context. initParameters
 * replaces both, and getParameters hands out a copy, so YWLoginMtaUtil can add event fields
 * without changing the shared map.
 */
package com.ixlefen.ywlogin.mta;

import android.content.ContentValues;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/** The common parameters (appid, areaid, sdkversion, ...) sent with every sign-in event. */
public class YWLoginMtaBean {

    private static final Map<String, String> parameters = new HashMap<>();
    private static Context context;

    public static synchronized void initParameters(Context ctx, ContentValues values) {
        context = ctx == null ? null : ctx.getApplicationContext();
        // Clearing first makes a second call replace the parameters rather than merge with them;
        // null values are dropped and the others are stored as strings.
        parameters.clear();
        if (values != null) {
            for (String key : values.keySet()) {
                Object value = values.get(key);
                if (value != null) {
                    parameters.put(key, String.valueOf(value));
                }
            }
        }
    }

    public static synchronized Map<String, String> getParameters() {
        return new HashMap<>(parameters);
    }

    public static Context getContext() {
        return context;
    }
}
