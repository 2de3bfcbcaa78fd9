/*
 * Converts dp to pixels and reads the screen size.
 */
package com.tencent.qcloud.tuicore.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {
    public static int getPxByDp(float dp) {
        // Uses the system density, so no context is needed. Adding 0.5 before the int cast rounds
        // to the nearest pixel: 1dp at density 2.75 gives 3.25, which becomes 3.
        float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
