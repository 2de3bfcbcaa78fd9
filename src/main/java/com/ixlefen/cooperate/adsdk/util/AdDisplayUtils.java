package com.ixlefen.cooperate.adsdk.util;

import android.content.Context;

/**
 * dp to pixel conversions of the ad views.
 */
public class AdDisplayUtils {
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dp2px(Context context, float dp) {
        return dip2px(context, dp);
    }

    public static int dpToPx(Context context, float dp) {
        return dip2px(context, dp);
    }
}
