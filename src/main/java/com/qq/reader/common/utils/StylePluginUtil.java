package com.qq.reader.common.utils;

import android.text.TextUtils;

import com.qq.reader.appconfig.Config;

/**
 * The reading-style plugin: enabled while a reading skin of a plugin is in use ("readSkin" of the
 * reading config).
 */
public class StylePluginUtil {

    public static boolean isEnabled() {
        return !TextUtils.isEmpty(Config.ReadConfig.getReadSkin(null));
    }
}
