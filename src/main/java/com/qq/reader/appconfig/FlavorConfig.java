/*
 * Picks the current environment's server, web-page, report and safety base URLs once, when the
 * class loads, by asking Debug which environment code is set; every value ends in a slash.
 */
package com.qq.reader.appconfig;

public class FlavorConfig {
    public static String serverUrl;
    public static String h5Url;
    public static String xxsyH5Url;
    public static String reportUrl;
    public static String safetyUrl;
    /** This flavor shows an online book's simple detail layer before its first chapter. */
    public static boolean showSimpleDetailLayer = true;

    static {
        // Runs once at class load, so later changes to Debug.environment are not seen; a code
        // other than 1, 2 or 3 matches no branch and leaves all five URLs null, while pre-release
        // shares production's report and safety URLs.
        if (Debug.isTestEnvironment()) {
            serverUrl = "https://ptserver.platform.example/";
            h5Url = "https://pth5.platform.example/";
            xxsyH5Url = "https://oah5.novels.example/";
            reportUrl = "https://oajubao.platform.example/";
            safetyUrl = "https://oaaq.platform.example/";
        } else if (Debug.isProductionEnvironment()) {
            serverUrl = "https://server.platform.example/";
            h5Url = "https://h5.platform.example/";
            xxsyH5Url = "https://h5.novels.example/";
            reportUrl = "https://jubao.platform.example/";
            safetyUrl = "https://aq.platform.example/";
        } else if (Debug.isPreEnvironment()) {
            serverUrl = "https://preserver.platform.example/";
            h5Url = "https://preh5.platform.example/";
            xxsyH5Url = "https://preh5.novels.example/";
            reportUrl = "https://jubao.platform.example/";
            safetyUrl = "https://aq.platform.example/";
        }
    }
}
