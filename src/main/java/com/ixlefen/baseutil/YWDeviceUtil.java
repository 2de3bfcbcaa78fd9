/*
 * Reads screen sizes, system bar heights and navigation-bar presence. Most values come from the
 * application context's display metrics, or from the system resources when there is no application
 * instance.
 */
package com.ixlefen.baseutil;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.xx.reader.base.BaseApplication;

/** Screen and device facts read from the app's resources. */
public class YWDeviceUtil {

    private static DisplayMetrics metrics() {
        Context context = BaseApplication.getInstance();
        // Resources.getSystem() is the fallback while BaseApplication has no instance.
        return context != null ? context.getResources().getDisplayMetrics()
                : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context == null ? getScreenHeight() : context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Width of the app window in pixels. */
    public static int getWindowWidth() {
        // Gives the same value as getScreenWidth, taken from the display metrics.
        return getScreenWidth();
    }

    public static int getScreenWidthDp() {
        DisplayMetrics dm = metrics();
        // Pixels are divided by density and truncated, e.g. 1080 px at density 2.75 gives 392.7,
        // so 392.
        return (int) (dm.widthPixels / dm.density);
    }

    private static int dimenOfSystem(String name) {
        Resources res = Resources.getSystem();
        int id = res.getIdentifier(name, "dimen", "android");
        // Looks up an Android framework dimension by name. getIdentifier returns 0 when the
        // resource is missing, and this then gives 0 rather than throwing.
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight() {
        return dimenOfSystem("status_bar_height");
    }

    public static int getNavigationBarHeight() {
        return dimenOfSystem("navigation_bar_height");
    }

    /** True when the window of the activity shows a navigation bar below its content. */
    public static boolean hasNavigationBar(Context context) {
        if (context instanceof Activity) {
            Window window = ((Activity) context).getWindow();
            if (window != null) {
                View decor = window.getDecorView();
                View content = decor.findViewById(android.R.id.content);
                // Measures only once the decor view has been laid out (height above 0). Before
                // that, it falls through to the system flag.
                if (decor instanceof ViewGroup && content != null && decor.getHeight() > 0) {
                    int[] loc = new int[2];
                    content.getLocationOnScreen(loc);
                    // Compares the content's bottom on screen with the decor's bottom, e.g. decor
                    // 2400 with content top 80 and height 2200 leaves 120, so true.
                    return decor.getHeight() - (loc[1] + content.getHeight()) > 0;
                }
            }
        }
        Resources res = Resources.getSystem();
        int id = res.getIdentifier("config_showNavigationBar", "bool", "android");
        // Without an activity or a laid-out window, the framework's config_showNavigationBar
        // boolean decides, and a missing resource gives false.
        return id > 0 && res.getBoolean(id);
    }

    /** Full protocol features are on only while the user agreed to the full protocol. */
    public static boolean isProtocolEnabled(Context context, boolean agreed) {
        // The context only has to be non-null; nothing in it is read.
        return context != null && agreed;
    }
}
