package com.qq.reader.login.client.api;

public class LoginClientConstant {
    /**
     * These fields are not final, so any code can reassign them at runtime.
     */
    public static boolean isLoggingOut;
    public static boolean isRefreshing;
    public static String profileAction = "com.xx.reader.login.getprofile";
    /** Broadcast by the login server when the account is logged out. */
    public static final String REMOTE_LOGOUT_ACTION = com.ixlefen.reader.login.server.impl.LoginCommonConstant.LOGOUT_ACTION;
}
