package com.qq.reader.cservice.protocol;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Red point over the user-protocol entries: it stays up until the user opens the protocol page,
 * which clears it. The mark is kept in the app's preferences.
 */
public class UserProtocolRedPointManger {

    private static final String PREF_NAME = "user_protocol_red_point";
    private static final String KEY_RED_POINT = "has_red_point";

    private static volatile UserProtocolRedPointManger sInstance;

    private final SharedPreferences mPreferences;

    private UserProtocolRedPointManger(Context context) {
        mPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static UserProtocolRedPointManger getInstance(Context context) {
        if (sInstance == null) {
            synchronized (UserProtocolRedPointManger.class) {
                if (sInstance == null) {
                    sInstance = new UserProtocolRedPointManger(context);
                }
            }
        }
        return sInstance;
    }

    public boolean hasRedPoint() {
        return mPreferences.getBoolean(KEY_RED_POINT, true);
    }

    public boolean needShowRedPoint() {
        return hasRedPoint();
    }

    public void clearRedPoint() {
        mPreferences.edit().putBoolean(KEY_RED_POINT, false).apply();
    }
}
