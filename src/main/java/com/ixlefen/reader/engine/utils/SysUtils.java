/*
 * Device and display helpers: dp-to-pixel conversion, density dpi, the external cache directory
 * path, and checks on API level and device name.
 */
package com.ixlefen.reader.engine.utils;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;

/**
 * 系统有关的帮助函数类
 */
public class SysUtils {

    /**
     * 将dp转成px
     */
    public static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * 获取设备的dpi
     */
    public static int getDensityDpi(Context context) {
        // Density is scaled from the 160 dpi baseline, so a density of 2.75 gives 440.
        int densityDpi = (int) (context.getResources().getDisplayMetrics().density * 160);
        return densityDpi;
    }

    /**
     * 获取外部文件的缓存目录，最后必须带上"/"
     */
    public static String getExternalCacheDirPath(Context context) {
        return context.getExternalCacheDir() + "/";
    }

    /**
     * 安卓系统版本是否大于等于4.0,SDK版本小于14，返回false
     *
     * @return 系统版本是否大于等于4.0,SDK版本小于14，返回false
     */
    public static boolean isApiLevelAtLeast14() {
        // Build.VERSION.SDK is the API level as a string, so it is parsed before the comparison
        // with 14.
        String api = Build.VERSION.SDK;
        return api != null && Integer.parseInt(api) >= 14;
    }

    /**
     * 设备名是否以LT开头
     */
    public static boolean isLtDevice() {
        String LE = Build.DEVICE;
        // Upper-casing first means names starting with "lt" or "Lt" match too.
        return LE != null && LE.toUpperCase().startsWith("LT");
    }
}
