/*
 * Holds the mini-program id and the miniprogramType value that mini-program shares send: 2 in the
 * test environment and 0 otherwise.
 */
package com.qq.reader.wxapi;

import com.qq.reader.share.MiniAppShareConfig;
import com.xx.reader.appconfig.Debug;

public class WXAppShareConfig extends MiniAppShareConfig {

    public static String userName;
    public static int miniProgramType;
    static {
        userName = "YOUR_MINI_PROGRAM_USER_NAME";   //小程序原始id
    }

    static {
        miniProgramType = Debug.isTestEnvironment() ? 2 : 0;
    }
}
