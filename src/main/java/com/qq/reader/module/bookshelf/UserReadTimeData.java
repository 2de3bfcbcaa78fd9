package com.qq.reader.module.bookshelf;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.xx.reader.ReaderApplication;

/**
 * The signed-in user's total reading time in minutes, which the shelf's read-time widget shows.
 * loadReadTime reads the value stored for the user key ("user_read_time" preferences); a user
 * without one has read 0 minutes.
 */
public class UserReadTimeData {

    private static final String PREF = "user_read_time";
    private static final UserReadTimeData INSTANCE = new UserReadTimeData();

    private volatile long totalReadTime;
    private volatile String userKey = "";

    private UserReadTimeData() {
    }

    public static UserReadTimeData getInstance() {
        return INSTANCE;
    }

    /** Loads the user's total; with reload false a total already loaded for the same user stays. */
    public void loadReadTime(String key, boolean reload) {
        String k = key == null ? "" : key;
        if (!reload && k.equals(userKey) && totalReadTime > 0) {
            return;
        }
        userKey = k;
        if (TextUtils.isEmpty(k)) {
            totalReadTime = 0;
            return;
        }
        SharedPreferences sp = ReaderApplication.getApplicationImp().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        totalReadTime = sp.getLong(k, 0);
    }

    public long getTotalReadTime() {
        return totalReadTime;
    }
}
