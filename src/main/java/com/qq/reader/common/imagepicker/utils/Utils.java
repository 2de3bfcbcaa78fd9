package com.qq.reader.common.imagepicker.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Screen helpers of the image picker: where a view sits on screen (for the zoom-in preview) and
 * the navigation bar.
 */
public class Utils {

    /** The view's bounds in screen coordinates. */
    /** dp in pixels on this context's display, rounded. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static Rect getDisplayRect(View view) {
        if (view == null) {
            return null;
        }
        int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new Rect(loc[0], loc[1], loc[0] + view.getWidth(), loc[1] + view.getHeight());
    }

    public static Rect getViewRect(View view) {
        return getDisplayRect(view);
    }

    public static Rect getViewDisplayRect(View view) {
        return getDisplayRect(view);
    }

    public static boolean hasNavigationBar(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            return res.getBoolean(id);
        }
        return !ViewConfiguration.get(context).hasPermanentMenuKey();
    }

    public static int getNavigationBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
