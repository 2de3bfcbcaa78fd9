package com.qq.reader.common.view.nightmode;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Night mode of the old screens: {@link #f} is the flag the reading screens set when they switch
 * to night mode; {@link #isNightMode(Context)} reads the context's ui mode, falling back on the flag.
 */
public class NightModeConfig {

    public static boolean f = false;
    /** The same flag under the name the reading screen and user center read. */
    public static boolean isNightMode = false;

    public static boolean isNightMode(Context context) {
        if (context == null || context.getResources() == null) {
            return f || isNightMode;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES || f || isNightMode;
    }
}
