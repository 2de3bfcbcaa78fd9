// Stand-in for the privacy monitor's core (com.tencent.qmethod pandoraex, no registry serves it): its small key-value store.
// It does the real work here: values live in the app's SharedPreferences, lists of records as JSON (Gson).
package com.tencent.qmethod.pandoraex.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.tencent.qmethod.pandoraex.core.PLog;

import java.util.List;

public class PandoraExStorage {
    private static final String TAG = "PandoraExStorage";
    private static final String PREFS_NAME = "pandoraex_storage";
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs(Context context) {
        if (context == null) {
            PLog.e(TAG, "no context, storage not reachable");
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String key, String value) {
        SharedPreferences sp = prefs(context);
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    /** Stores the list as a JSON array; read it back with getList. */
    public static <T> void save(Context context, String key, List<T> list) {
        save(context, key, GSON.toJson(list));
    }

    /** The stored value, or null when there is none. */
    public static String getString(Context context, String key) {
        SharedPreferences sp = prefs(context);
        return sp == null ? null : sp.getString(key, null);
    }

    /** The list stored under key with elements of the given class, or null when none is stored or it does not parse. */
    public static <T> List<T> getList(Context context, String key, Class<T> clazz) {
        String json = getString(context, key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        } catch (JsonParseException e) {
            PLog.e(TAG, "stored list " + key + " does not parse", e);
            return null;
        }
    }
}
