/*
 * Sets up an immersive status bar: the window draws under a transparent bar, and the bar icons are
 * made dark through MIUI's extra flags, Meizu's flag or the platform light-status-bar flag. Where
 * none of these applies, the bar is painted with status_bar_bg instead. The mechanism found by the
 * first probe is kept in statusBarMode so that later windows skip probing. The class also holds
 * the cutout sizes that the inset listeners write.
 */
package com.qq.reader.common.utils;

import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.qq.reader.common.config.CommonConstant;
import com.qq.reader.statistics.hook.view.HookView;
import com.tencent.qmethod.pandoraex.monitor.ReflectMonitor;
import com.xx.pay.R;
import com.xx.reader.common.Constant;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class WindowModeUtils {

    public static void setImmersiveStatusBar(Window window) {
        // On Lollipop and up, except where the EMUI property is EmotionUI_3.1, content is laid out
        // under the status bar and the window paints the bar. That EMUI build and KitKat fall back
        // to a translucent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isEmui3()) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        // With a transparent color, setStatusBarColor adds no view on KitKat.
        int color = Color.TRANSPARENT;
        setStatusBarColor(window, color);
        applyStatusBarTextMode(window);
    }

    /**
     * On KitKat this imitates a status bar background with a full-width view of
     * CommonConstant.statusBarHeight pinned to the top of the decor view. Each call adds a new
     * view.
     */
    private static void addStatusBarView(Window window, int color) {
        View statusBarView = new HookView(window.getContext());
        ViewGroup.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, CommonConstant.statusBarHeight
        );
        ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
        statusBarView.setLayoutParams(lp);
        statusBarView.setVisibility(View.VISIBLE);
        statusBarView.setBackgroundColor(color);
        ViewGroup decorView = (ViewGroup) window.getDecorView();
        decorView.addView(statusBarView);
    }

    public static boolean isEmui3() {
        // The property is read on the first call only and cached in Constant. Only EmotionUI_3.1
        // counts, and other EMUI versions return false.
        if (!Constant.emuiVersionChecked) {
            Constant.emuiVersionChecked = true;
            Constant.emuiVersion = Utility.getSystemProperty("ro.build.version.emui");
        }
        return "EmotionUI_3.1".equals(Constant.emuiVersion);
    }

    //状态栏深色文字的实现方式：1 MIUI，2 魅族，3 系统，1000 仅设置状态栏背景色；-1 尚未确定
    private static int statusBarMode = -1;

    public static void applyStatusBarTextMode(Window window) {
        switch (statusBarMode) {
            case 1:
                StatusBarBlackTextFixer.setDarkTextMiui(window, true);
                break;
            case 2:
                StatusBarBlackTextFixer.setDarkTextMeizu(window, true);
                break;
            case 3:
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                break;
            case 1000:
                // Mode 1000 means no dark-icon mechanism was found, so the bar gets a solid color
                // from com.xx.pay.R instead.
                int color = window.getContext().getResources().getColor(R.color.status_bar_bg);
                setStatusBarColor(window, color);
                break;
            default:
                // Probes in the order MIUI, then Meizu, then the platform flag on Marshmallow and
                // up, and otherwise records 1000. On the probing call, choosing 1000 only records
                // the mode and does not paint the bar. Below KitKat nothing is recorded, so every
                // call probes again and does nothing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    if (StatusBarBlackTextFixer.setDarkTextMiui(window, true)) {
                        statusBarMode = 1;
                    } else if (StatusBarBlackTextFixer.setDarkTextMeizu(window, true)) {
                        // On Marshmallow and up the Meizu helper applies the platform flag and
                        // reports success, so devices there that are not MIUI are recorded as mode
                        // 2.
                        statusBarMode = 2;
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        window.getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        statusBarMode = 3;
                    } else {
                        statusBarMode = 1000;
                    }
                }
        }
    }


    /**
     * On Lollipop and up, Window.setStatusBarColor is called by reflection through
     * ReflectMonitor.invoke, and any failure falls back to a translucent bar. On KitKat a
     * non-transparent color is drawn by adding a view. Below KitKat nothing happens.
     */
    public static void setStatusBarColor(Window window, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class<?> clazz = Class.forName("android.view.Window");
                Method metir = clazz.getDeclaredMethod("setStatusBarColor", int.class);
                ReflectMonitor.invoke(metir,window, color);
            } catch (Exception e) {
                e.printStackTrace();
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && color != Color.TRANSPARENT) {
            addStatusBarView(window, color);
        }
    }


    /**
     * Each helper returns whether its mechanism was applied, and applyStatusBarTextMode uses that
     * result to pick the mode.
     */
    public static class StatusBarBlackTextFixer {
        public static boolean setDarkTextMiui(Window window, boolean darkText) {

            // A null window returns false. Missing MIUI LayoutParams, a missing
            // EXTRA_FLAG_STATUS_BAR_DARK_MODE or a missing setExtraFlags also returns false,
            // before anything on the window changes.
            if (window != null) {
                Class<? extends Window> clazz = window.getClass();
                try {
                    int darkModeFlag = 0;
                    Class<?> layoutParams = Class
                            .forName("android.view.MiuiWindowManager$LayoutParams");
                    Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                    darkModeFlag = field.getInt(layoutParams);
                    Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                    if (darkText) {
                        ReflectMonitor.invoke(extraFlagField,window, darkModeFlag, darkModeFlag);
                    } else {
                        ReflectMonitor.invoke(extraFlagField,window, 0, darkModeFlag);
                    }
                } catch (Exception e) {
                    return false;
                }

                // After the MIUI flag succeeds, the platform flag is also set on Marshmallow and
                // up, and the method returns true even if that step fails.
                if (Build.VERSION.SDK_INT >= 23) {
                    try {
                        if (darkText) {
                            window.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            window.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    } catch (Exception e) {
                        // 已设置MIUI标记，忽略系统接口的失败
                    }
                }
                return true;
            }
            return false;
        }

        /**
         * On Marshmallow and up this sets the platform flag and returns true for any non-null
         * window. Below that it sets or clears MEIZU_FLAG_DARK_STATUS_BAR_ICON in the attributes'
         * meizuFlags field by reflection, and any Throwable, such as a missing field, returns
         * false.
         */
        public static boolean setDarkTextMeizu(Window window, boolean darkText) {
            try {
                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (darkText) {
                            window.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                        } else {
                            window.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    } else {
                        WindowManager.LayoutParams params = window.getAttributes();
                        Class<?> layoutParams = WindowManager.LayoutParams.class;
                        Field mFlag = layoutParams.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                        Field mMeizuFlag = layoutParams.getDeclaredField("meizuFlags");
                        mFlag.setAccessible(true);
                        mMeizuFlag.setAccessible(true);
                        int flag = mFlag.getInt(null);
                        int meizuFlags = mMeizuFlag.getInt(params);
                        if (darkText) {
                            // E.g. meizuFlags 0b0001 with flag 0b1000 becomes 0b1001, and the
                            // clear branch turns it back into 0b0001.
                            meizuFlags |= flag;
                        } else {
                            meizuFlags &= ~flag;
                        }
                        mMeizuFlag.setInt(params, meizuFlags);
                        // setAttributes is needed so the window picks up the changed attributes
                        // object.
                        window.setAttributes(params);
                    }
                    return true;
                }

            } catch (Throwable t) {
                t.printStackTrace();
            }
            return false;
        }
    }

    /**
     * Cutout sizes in pixels written by the two inset listeners, zero until one of them runs. The
     * generic listener stores one value in both fields, while the Samsung listener stores the safe
     * top inset and the first cutout's right edge.
     */
    static int cutoutTop = 0;
    static int cutoutSide = 0;

}
