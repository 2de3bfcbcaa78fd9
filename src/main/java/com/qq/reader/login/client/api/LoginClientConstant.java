package com.qq.reader.login.client.api;

public class LoginClientConstant {
    /**
     * These fields are not final, so any code can reassign them at runtime.
     */
    public static boolean isLoggingOut;
    public static boolean isRefreshing;
    public static String profileAction = "com.xx.reader.login.getprofile";
}
