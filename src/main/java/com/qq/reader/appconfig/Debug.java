/*
 * Holds app-wide switches as public static fields that the static block fills once, plus helpers
 * that test the integer environment code: 1 is production, 2 is test and 3 is pre-release.
 */
package com.qq.reader.appconfig;

public class Debug {
    /**
     * Any value other than 1, 2 or 3 makes all three environment checks false and isDebug true.
     */
    public static int environment;
    public static boolean debugLogEnabled;
    public static boolean analyticsEnabled;
    public static boolean mockEnabled;
    public static boolean verboseLogging;
    public static boolean strictMode;
    public static boolean offlineMode;
    public static boolean bannerEnabled;
    public static boolean crashReportEnabled;

    static {
        // Starts as production, so isDebug returns false unless environment is reassigned.
        environment = 1;
        debugLogEnabled = true;
        analyticsEnabled = true;
        mockEnabled = false;
        verboseLogging = false;
        strictMode = false;
        offlineMode = false;
        bannerEnabled = false;
        crashReportEnabled = true;
    }

    public static int getEnvironment() {
        return environment;
    }

    public static boolean isTestMode() {
        return isTestEnvironment();
    }

    /** A debug run: any environment but production. */
    public static boolean isDebug() {
        return !isProductionEnvironment();
    }

    public static boolean isPreEnvironment() {
        return environment == 3;
    }

    public static boolean isProductionEnvironment() {
        return environment == 1;
    }

    public static boolean isTestEnvironment() {
        return environment == 2;
    }
}
