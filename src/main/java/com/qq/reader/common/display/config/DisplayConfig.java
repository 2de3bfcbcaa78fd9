package com.qq.reader.common.display.config;

import com.qq.reader.appconfig.Config;

/**
 * Display settings of the reading page. keepBrightness: the reader keeps a brightness of its own
 * (the user did not choose to follow the system brightness); read from the read config when the
 * class is first used.
 */
public final class DisplayConfig {

    public static boolean keepBrightness = readKeepBrightness();

    private DisplayConfig() {
    }

    private static boolean readKeepBrightness() {
        try {
            return !Config.ReadConfig.isFollowSystemBrightness(null);
        } catch (Throwable t) {
            // no preferences yet (no application context): follow the system
            return false;
        }
    }
}
