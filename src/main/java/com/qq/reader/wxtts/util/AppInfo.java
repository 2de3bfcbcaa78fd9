/*
 * Holds a changeable app id that defaults to 901 and compares other ids against it. String.valueOf
 * turns a null argument into "null" instead of throwing.
 */
package com.qq.reader.wxtts.util;

public class AppInfo {
    public static boolean isAppId(String appId) {
        return String.valueOf(appId).equals(AppId.value);
    }


    public static class AppId {
        public static String value = "901";
    }

    public static class AreaId {

    }
}
