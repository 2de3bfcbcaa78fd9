/*
 * Holds the QQ mini program type sent with mini program shares, chosen by environment.
 */
package com.qq.reader.cservice.sns.qq;

import com.qq.reader.share.MiniAppShareConfig;
import com.xx.reader.appconfig.Debug;

public class QQMiniAppShareConfig extends MiniAppShareConfig {
    public static int miniProgramType = Debug.isTestEnvironment() ? 4 : 3; //测试环境为4，否则为3
}
