package com.qq.reader.login.client.api;

public class LoginClientConstant {
    /**
     * These fields are not final, so any code can reassign them at runtime.
     */
    public static boolean isLoggingOut;
    public static boolean isRefreshing;
    public static String profileAction = "com.xx.reader.login.getprofile";
    /** Broadcast when the login server signs this device out (the account signed in elsewhere). */
    public static final String REMOTE_LOGOUT_ACTION = "com.xx.reader.login.remote.logout";
}
