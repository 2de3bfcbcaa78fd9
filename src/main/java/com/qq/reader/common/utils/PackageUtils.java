package com.qq.reader.common.utils;

import android.content.Context;

/**
 * Installed-package checks (for example whether QQ is there before a share through it).
 */
public class PackageUtils {

    public static boolean isInstalled(Context context, String packageName) {
        return Utility.AppSystem.d(context, packageName);
    }
}
