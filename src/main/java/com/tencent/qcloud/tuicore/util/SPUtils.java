/*
 * Stores boolean settings in one private SharedPreferences file named "tuikit_sp". The file is
 * opened once by a lazily created singleton, through the application held by Init.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.qq.reader.common.Init;

/**
 * Key-value settings of the chat UI kit, kept in one SharedPreferences file.
 */
public final class SPUtils {
    private static final String NAME = "tuikit_sp";
    /**
     * volatile is needed for the double-checked locking below, so another thread never sees a
     * half-built instance.
     */
    private static volatile SPUtils instance;
    private final SharedPreferences sp;

    private SPUtils() {
        // Init.application must already be set when getInstance is first called.
        sp = Init.application.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SPUtils getInstance() {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils();
                }
            }
        }
        return instance;
    }

    public void put(String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value.
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }
}
