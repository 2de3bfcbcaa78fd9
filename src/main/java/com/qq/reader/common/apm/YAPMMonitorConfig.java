/*
 * Supplies monitoring settings by overriding ReleaseModeMonitorConfig. Crash, ANR and network
 * reporting are switched off in debug builds, while sampling, page tracing and launch monitoring
 * are always on. It also names the splash activity as the launch screen and builds a
 * semicolon-separated domain allow-list.
 */
package com.qq.reader.common.apm;

import com.qq.reader.apm.config.ReleaseModeMonitorConfig;
import com.qq.reader.appconfig.Debug;
import com.qq.reader.appconfig.OldFlavorConfig;
import com.qq.reader.common.utils.ABTestUtil;

public class YAPMMonitorConfig extends ReleaseModeMonitorConfig {

    @Override
    public boolean isCrashReportEnabled2() {
        return !Debug.isDebug();
    }

    @Override
    public boolean isAnrReportEnabled() {
        return !Debug.isDebug();
    }

    @Override
    public boolean isNetworkMonitorEnabled() {
        return !Debug.isDebug();
    }

    @Override
    public String getDomainWhiteList() {
        // Entries are joined by ";" with no trailing separator. The split literals concatenate
        // into full http and https hosts for the comment-image and ad-image domains.
        return OldFlavorConfig.SERVER_HOST + ";"
                + ABTestUtil.HOST + ";"
                + "http://comment-images" +
                ".example;https://comment-images.example;" +
                "http://ad-images.example;https://ad-images" +
                ".example";
    }

    @Override
    public boolean isSamplingEnabled() {
        return true;
    }

    @Override
    public String getLaunchActivityName() {
        return "com.xx.reader.launch.SplashActivity";
    }

    @Override
    public boolean isPageTraceEnabled() {
        return true;
    }

    @Override
    public String getExtraConfig() {
        return null;
    }

    @Override
    public boolean isLaunchMonitorEnabled() {
        return true;
    }
}
