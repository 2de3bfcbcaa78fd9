package com.qq.reader.common.utils.osUtil;

import android.os.Build;

/** The device's system as the server headers name it: its ROM when one is known, with the Android version. */
public class OSUtils {

    private OSUtils() {
    }

    /** For example "miui_13" or "android_14". */
    public static String getOsName() {
        String rom = romName();
        String version = rom.equals("android") ? Build.VERSION.RELEASE : Build.VERSION.INCREMENTAL;
        return rom + "_" + version;
    }

    private static String romName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (manufacturer.contains("xiaomi")) return "miui";
        if (manufacturer.contains("huawei") || manufacturer.contains("honor")) return "emui";
        if (manufacturer.contains("oppo") || manufacturer.contains("realme") || manufacturer.contains("oneplus")) return "coloros";
        if (manufacturer.contains("vivo")) return "originos";
        if (manufacturer.contains("meizu")) return "flyme";
        if (manufacturer.contains("samsung")) return "oneui";
        return "android";
    }
}
