package com.ixlefen.cooperate.adsdk.util;

import android.app.Activity;
import android.view.View;
import android.view.Window;

/**
 * Full-screen mode of the ad activities, with the given bar colour.
 */
public class ScreenModeUtils {
    public static void initScreenMode(Activity activity, int color) {
        refreshScreenMode(activity, color);
    }

    public static void refreshScreenMode(Activity activity, int color) {
        if (activity == null) return;
        Window window = activity.getWindow();
        window.setStatusBarColor(color);
        window.setNavigationBarColor(color);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
