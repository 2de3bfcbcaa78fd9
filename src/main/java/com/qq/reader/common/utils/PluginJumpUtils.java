/*
 * getPluginPackage returns null for every class name, empty or not, so callers always get no
 * package.
 */
package com.qq.reader.common.utils;

import android.text.TextUtils;

import com.valnevo.Lib.DLPluginPackage;

public class PluginJumpUtils {
    public static DLPluginPackage getPluginPackage(String className) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        return null;
    }
}
