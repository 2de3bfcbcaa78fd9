/*
 * Chooses five base URLs once, in the static initializer, from Debug.envType: 2 takes the pt set,
 * 1 the release set and 3 the pre-release set. Changing envType after this class loads does not
 * update them. Any other envType runs no branch and leaves all five fields null.
 */
package com.xx.reader.appconfig;

public class FlavorConfig {

    public static String serverUrl;
    public static String h5Url;
    public static String oaH5Url;
    public static String jubaoUrl;
    public static String aqUrl;

    static {
        if (Debug.isPtEnvironment()) {
            serverUrl = "https://ptserver.platform.example/";
            h5Url = "https://pth5.platform.example/";
            oaH5Url = "https://oah5.web.example/";
            jubaoUrl = "https://oajubao.platform.example/";
            aqUrl = "https://oaaq.platform.example/";
        } else if (Debug.isRelease()) {
            serverUrl = "https://server.platform.example/";
            h5Url = "https://h5.platform.example/";
            oaH5Url = "https://h5.web.example/";
            jubaoUrl = "https://jubao.platform.example/";
            aqUrl = "https://aq.platform.example/";
        } else if (Debug.isPreRelease()) {
            serverUrl = "https://preserver.platform.example/";
            h5Url = "https://preh5.platform.example/";
            oaH5Url = "https://preh5.web.example/";
            // In pre-release the last two URLs are the same as in release, while the first three
            // differ.
            jubaoUrl = "https://jubao.platform.example/";
            aqUrl = "https://aq.platform.example/";
        }
        
    }

}
