/*
 * Supplies the ad SDK with app and device identity by overriding SimpleAppInfo getters. In trial
 * mode the device ID, OAID, Android ID and user agent come back as empty strings, before any
 * lookup runs. The remaining values come from app config, login state, resources or fixed
 * constants. Most getters use the application instance from ReaderApplication as their context.
 */
package com.qq.reader.ad.config;

import com.xx.reader.R;
import com.qq.reader.appconfig.Config;
import com.qq.reader.common.config.CommonConfig;
import com.qq.reader.common.utils.ChannelUtil;
import com.qq.reader.component.logger.Logger;
import com.qq.reader.login.client.api.define.LoginConfig;
import com.qq.reader.msa.AndroidIdHandler;
import com.qq.reader.utils.YoungerModeUtil;
import com.xx.reader.ReaderApplication;
import com.xx.reader.WXApiManager;
import com.ixlefen.baseutil.YWCommonUtil;
import com.ixlefen.component.tracker.AndroidTracker;
import com.ixlefen.cooperate.adsdk.config.SimpleAppInfo;

public class QRAppInfo extends SimpleAppInfo {
    @Override
    public String getDeviceId() {
        // Trial mode short-circuits before the config lookup, so no device ID is read at all in
        // that mode.
        return CommonConfig.isTrialMode() ? "" : Config.SysConfig.getDeviceId(ReaderApplication.getApplicationImp(), true);
    }

    @Override
    public String getQQAppId() {
        return "YOUR_QQ_APP_ID";
    }

    @Override
    public String getQimeiNew() {
        return CommonConfig.SysConfig.getQimeiNew(ReaderApplication.getApplicationImp());
    }
    @Override
    public String getWxAppId() {
        return WXApiManager.appId;
    }

    @Override
    public String getQimei() {
        return CommonConfig.SysConfig.getQimei(ReaderApplication.getApplicationImp());
    }
    @Override
    public boolean isYoungerModeOn() {
        return YoungerModeUtil.isYoungerModeOn();
    }

    @Override
    public String getProductId() {
        return "57";
    }
    @Override
    public boolean isQrAppApk() {
        return false;
    }
    @Override
    public String getAppType() {
        return "3";
    }

    @Override
    public String getOAID() {
        return CommonConfig.isTrialMode() ? "" : Config.SysConfig.getOAID(ReaderApplication.getApplicationImp());
    }

    @Override
    public String getUserAgent() {
        if (CommonConfig.isTrialMode()){
            return "";
        }
        // Any Throwable from the user-agent lookup is logged as a warning and turned into an empty
        // string, so the failure never propagates to the SDK.
        try {
            return AndroidTracker.getWebUserAgent(ReaderApplication.getApplicationImp());
        }catch (Throwable th){
            Logger.w("QRAppInfo",th.getMessage());
            return "";
        }

    }

    @Override
    public String getChannel() {
        return ChannelUtil.getChannel(ReaderApplication.getApplicationImp());
    }

    @Override
    public String getAndroidId() {
        return CommonConfig.isTrialMode() ? "" : AndroidIdHandler.getCachedAndroidId();
    }
    @Override
    public String getLoginKey() {
        return LoginConfig.getLoginKey();
    }
    @Override
    public String getVersionName() {
        return YWCommonUtil.getVersionName(ReaderApplication.getApplicationImp());
    }
    @Override
    public String getAppName() {
        // Resolved from string resources on each call, so it follows the current locale's
        // app_name.
        return ReaderApplication.getApplicationImp().getResources().getString(R.string.app_name);
    }
    @Override
    public String getAppEnglishName() {
        return "XXReader";
    }
    @Override
    public String getPackageName() {
        // A fixed string that does not depend on the package the app is actually running under.
        return "com.qq.reader";
    }
    @Override
    public String getLoginToken() {
        return LoginConfig.getLoginToken();
    }
}
