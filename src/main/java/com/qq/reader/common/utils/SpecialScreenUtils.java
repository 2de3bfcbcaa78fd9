package com.qq.reader.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.qq.reader.common.config.CommonConstant;

/**
 * Status bar colour mode, system bar visibility and cut-out margins for screens with notches.
 */
public class SpecialScreenUtils {

    /** Lays the activity's window out into the cut-out on devices that have one. */
    public static void adaptSpecialScreen(Activity activity) {
        if (activity != null) {
            adaptSpecialScreen(activity.getWindow());
        }
    }

    public static void adaptSpecialScreen(Window window) {
        if (window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /** Dark status bar icons on a light page (dark false), or light icons on a dark one. */
    public static void setStatusBarDarkMode(Activity activity, boolean dark) {
        if (activity != null) {
            changeStatusBarMode(activity.getWindow(), dark);
        }
    }

    public static void changeStatusBarMode(Window window, boolean dark) {
        if (window == null) {
            return;
        }
        new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(!dark);
    }

    public static void changeDialogStatus(Context context, Window window, boolean dark) {
        adaptSpecialScreen(window);
        changeStatusBarMode(window, dark);
    }

    /** Dark icons (for a light title). */
    public static void setStatusBarDark(Activity activity) {
        setStatusBarDarkMode(activity, false);
    }

    /** Light icons (for a dark title); the same in night mode. */
    public static void setStatusBarLight(Activity activity, boolean nightMode) {
        setStatusBarDarkMode(activity, true);
    }

    public static void setSystemBarsVisible(Activity activity, Window window, boolean visible) {
        if (window == null) {
            return;
        }
        WindowInsetsControllerCompat c = new WindowInsetsControllerCompat(window, window.getDecorView());
        if (visible) {
            c.show(WindowInsetsCompat.Type.systemBars());
        } else {
            c.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            c.hide(WindowInsetsCompat.Type.systemBars());
        }
    }

    /** Splash: full screen, with or without the system bars drawn over it. */
    public static void t(Activity activity, Window window, boolean showBars) {
        adaptSpecialScreen(window);
        if (window != null) {
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
        setSystemBarsVisible(activity, window, showBars);
    }

    /** Safe-area margins {left, top, right, bottom} in pixels; the top is at least the status bar. */
    public static int[] getScreenMargins(Context context) {
        int[] m = {0, CommonConstant.statusBarHeight, 0, 0};
        if (context instanceof Activity && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            View decor = ((Activity) context).getWindow().getDecorView();
            WindowInsets insets = decor.getRootWindowInsets();
            DisplayCutout cut = insets == null ? null : insets.getDisplayCutout();
            if (cut != null) {
                m[0] = cut.getSafeInsetLeft();
                m[1] = Math.max(m[1], cut.getSafeInsetTop());
                m[2] = cut.getSafeInsetRight();
                m[3] = cut.getSafeInsetBottom();
            }
        }
        return m;
    }

    /** Re-reads the cut-out after the page is shown (margins follow the window's insets). */
    public static void updateScreenCutout(Activity activity) {
        adaptSpecialScreen(activity);
    }

    public static void onPause(Activity activity) {
        // the window keeps its cut-out mode; nothing to release
    }
}
