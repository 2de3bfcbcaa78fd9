/*
 * Stores strings and longs in one private SharedPreferences file for the push SDK. Every accessor
 * first resolves that file from the context, so a null context makes reads return the caller's
 * default and writes do nothing.
 */
package com.ixlefen.push.util;

import android.content.Context;
import android.content.SharedPreferences;

/** 推送 SDK 自己的 SharedPreferences；context 为空时读返回默认值、写不做。 */
public class PreferenceHelper {

    private static final String NAME = "yw_push_sdk";

    private static SharedPreferences sp(Context context) {
        return context == null ? null : context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String def) {
        SharedPreferences sp = sp(context);
        return sp == null ? def : sp.getString(key, def);
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences sp = sp(context);
        if (sp != null) {
            // apply() updates the in-memory values at once and writes to disk asynchronously, so a
            // later read in the same process already sees the new value.
            sp.edit().putString(key, value).apply();
        }
    }

    public static long getLong(Context context, String key, long def) {
        SharedPreferences sp = sp(context);
        return sp == null ? def : sp.getLong(key, def);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = sp(context);
        if (sp != null) {
            sp.edit().putLong(key, value).apply();
        }
    }
}
