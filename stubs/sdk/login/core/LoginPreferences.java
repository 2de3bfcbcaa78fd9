// Stand-in for the maker's sign-in SDK (sdk.login), written from its callers: the sign-in settings, kept in
// SharedPreferences ("sdk_login").
package sdk.login.core;

import android.content.Context;
import android.content.SharedPreferences;

public class LoginPreferences {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("sdk_login", Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor e = prefs(context).edit();
        if (value instanceof Integer) e.putInt(key, (Integer) value);
        else if (value instanceof Long) e.putLong(key, (Long) value);
        else if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Float) e.putFloat(key, (Float) value);
        else if (value == null) e.remove(key);
        else e.putString(key, value.toString());
        e.apply();
    }

    /** The stored value of the default value's type, or the default. */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences p = prefs(context);
        if (!p.contains(key)) return defaultValue;
        if (defaultValue instanceof Integer) return p.getInt(key, (Integer) defaultValue);
        if (defaultValue instanceof Long) return p.getLong(key, (Long) defaultValue);
        if (defaultValue instanceof Boolean) return p.getBoolean(key, (Boolean) defaultValue);
        if (defaultValue instanceof Float) return p.getFloat(key, (Float) defaultValue);
        return p.getString(key, defaultValue == null ? null : defaultValue.toString());
    }
}
