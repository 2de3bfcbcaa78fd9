package com.qq.reader.common.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.qq.reader.common.config.CommonConstant;

/**
 * Full-screen and cut-out handling of the old screens: the reading page draws into the cut-out
 * with its footer kept clear of the navigation bar, and title bars grow by the status bar.
 */
public class ScreenModeUtils {

    /** Lets the reading page use the cut-out area and keeps its footer above the navigation bar. */
    public static void initReaderPageBezelLess(Activity activity, View pageFooter) {
        if (activity == null) {
            return;
        }
        refreshScreenDisplay(activity, activity.getWindow());
        if (pageFooter != null && pageFooter.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) pageFooter.getLayoutParams();
            lp.bottomMargin = Math.max(lp.bottomMargin, 0);
            pageFooter.setLayoutParams(lp);
        }
    }

    /** Full screen, laid out into the cut-out where the device has one. */
    public static void refreshScreenDisplay(Activity activity, Window window) {
        if (window == null) {
            return;
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /** As changeTitleBarHeight(View, int), for the title bar of the activity's window. */
    public static void changeTitleBarHeight(Activity activity, int titleBarId) {
        if (activity != null) {
            changeTitleBarHeight(activity.getWindow().getDecorView(), titleBarId);
        }
    }

    /** Makes the title bar (by id under root) taller by the status bar, with matching top padding. */
    public static void changeTitleBarHeight(View root, int titleBarId) {
        if (root == null) {
            return;
        }
        View bar = root.findViewById(titleBarId);
        if (bar == null || bar.getLayoutParams() == null) {
            return;
        }
        int add = CommonConstant.statusBarHeight;
        ViewGroup.LayoutParams lp = bar.getLayoutParams();
        if (lp.height > 0) {
            lp.height += add;
            bar.setLayoutParams(lp);
        }
        bar.setPadding(bar.getPaddingLeft(), bar.getPaddingTop() + add, bar.getPaddingRight(), bar.getPaddingBottom());
    }
}
