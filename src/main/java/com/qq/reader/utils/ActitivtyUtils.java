package com.qq.reader.utils;

import android.app.Activity;

import com.qq.reader.common.utils.Utility;

public class ActitivtyUtils {

    /** True while the activity can still show views: not null, not finishing, not destroyed. */
    public static boolean isActivityAlive(Activity activity) {
        return !Utility.isActivityInvalid(activity);
    }

    public static boolean isActivityValid(Activity activity) {
        return isActivityAlive(activity);
    }
}
