package com.ixlefen.reader.login.server.impl;

/**
 * 全局的广播定义
 */
public class LoginCommonConstant {

    /**
     * 广播名字：登出广播
     */
    public static String LOGOUT_ACTION = "com.xx.reader.login.out";

    /**
     * 广播名字：登出广播,带数据
     */
    public static String LOGOUT_MSG_ACTION = "com.xx.reader.login.out.msg";

    /**
     * 广播名字：登出广播，下线通知
     */
    public static String LOGOUT_OUTOFDATE_ACTION = "com.xx.reader.login.out.msg.outofdate";

    /**
     * Key:需要登出的账户ID
     */
    public static String LOGOUT_UIN_KEY = "login.out.uin";
}
