package com.ixlefen.reader.framework.utils;

import android.content.Context;
import android.content.res.Resources;

/** dp to px conversions of the reader engine. */
public class DPUtil {

    private static float density(Context context) {
        return context != null ? context.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * density(context) + 0.5f);
    }

    public static int dip2px(float dp) {
        return dip2px(null, dp);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dp2px(float dp) {
        return dip2px(null, dp);
    }

    public static float dpToPx(Context context, float dp) {
        return dp * density(context);
    }

    public static int dpToPx(float dp) {
        return dip2px(null, dp);
    }
}
