/*
 * Holds process-wide build and environment switches as mutable static fields that other classes
 * read directly or through the accessors. envType picks the server environment: 1 counts as
 * release, 2 as the pt environment and 3 as pre-release.
 */
package com.xx.reader.appconfig;

public class Debug {

    /**
     * FlavorConfig and OldFlavorConfig read this once, when their classes initialize, so it must
     * be set before either class loads.
     */
    public static int envType = 1;

    public static boolean debugEnabled = true;

    public static boolean crashReportEnabled = true;

    public static boolean releaseBuild = false;

    public static boolean testBuild = false;

    public static boolean strictMode = false;

    public static boolean traceEnabled = false;

    public static boolean mockEnabled = false;

    public static boolean analyticsEnabled = true;

    /** Whether this is a debug build (debugEnabled). */
    public static boolean isDebug() {
        return debugEnabled;
    }

    public static int getEnvType() {
        return envType;
    }

    public static boolean isTestEnvironment() {
        // Identical to isPtEnvironment: it is true only when envType is 2.
        return isPtEnvironment();
    }

    public static boolean isPreRelease() {
        return envType == 3;
    }

    public static boolean isRelease() {
        return envType == 1;
    }

    public static boolean isPtEnvironment() {
        return envType == 2;
    }
}
