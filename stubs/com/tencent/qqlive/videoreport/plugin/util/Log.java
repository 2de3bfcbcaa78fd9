// Stand-in for the data-report SDK's Gradle build plugin (com.tencent.qqlive.videoreport.plugin, no registry serves it): its
// log on Gradle's logger. Info lines show in the build's normal output when debug logging is on (project property
// VideoReportDebugLog=true), else only with --info.
package com.tencent.qqlive.videoreport.plugin.util;

import org.gradle.api.logging.Logger;
import org.gradle.api.logging.Logging;

public class Log {
    private static final Logger LOGGER = Logging.getLogger("VideoReport");
    private static volatile boolean sDebug;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void i(String msg) {
        if (sDebug) {
            LOGGER.lifecycle(msg);
        } else {
            LOGGER.info(msg);
        }
    }
}
