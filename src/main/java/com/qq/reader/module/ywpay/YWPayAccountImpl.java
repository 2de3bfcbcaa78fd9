/*
 * Supplies account data to the payment runtime by reading it from login and app config.
 * getNickName returns an empty string in trial mode and otherwise returns what getAvatarUrl
 * returns, the device QIMEI. getToken returns the app channel. setLoginType stores its argument in
 * versionCode, which starts at 1 and is what getVersionCode returns, while getLoginType always
 * returns 3 and getAppId always returns 57.
 */
package com.qq.reader.module.ywpay;

import android.app.Activity;
import android.content.Context;

import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.common.utils.JumpActivityUtil;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.login.client.api.define.LoginManager;
import com.xx.pay.payinject.IAccount;
import com.xx.reader.ReaderApplication;

public class YWPayAccountImpl implements IAccount {
    private int versionCode = 1;

    @Override
    public String getNickName() {
        return CommonConfig.isTrialMode() ? "" : getAvatarUrl();
    }

    @Override
    public boolean isLogin(Context context) {
        return LoginManager.isLogin();
    }

    @Override
    public void login(Activity activity) {
        // Opens the login screen with no extra arguments; the result is not reported back through
        // this method.
        JumpActivityUtil.openLogin(activity,null);
    }

    @Override
    public String getUserId() {
        return LoginConfig.getUserId();
    }

    @Override
    public String getToken() {
        return ChannelUtil.getChannel(ReaderApplication.getApplicationImp());
    }

    @Override
    public String getUserName() {
        return LoginConfig.getUserName();
    }

    @Override
    public void setLoginType(int loginType) {
        versionCode = loginType;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }

    @Override
    public String getAvatarUrl() {
        return CommonConfig.SysConfig.getQimei(ReaderApplication.getApplicationImp());
    }

    @Override
    public int getAppId() {
        return 57;
    }

    @Override
    public int getLoginType() {
        return 3;
    }
}
