package com.qq.reader.common.utils;

import com.qq.reader.common.view.nightmode.NightModeConfig;

/**
 * The app's theme as the reading screen asks for it.
 */
public class ThemeUtils {

    public static boolean isNightMode() {
        return NightModeConfig.isNightMode;
    }
}
