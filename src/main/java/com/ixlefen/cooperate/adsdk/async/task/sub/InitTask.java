/*
 * Runs the SDK start-up sequence and reports the outcome through the InitCallback. run() sets up
 * the application context, lifecycle registration and crash tracker, validates the
 * InitConfiguration, copies it into static holders such as AdLog, AdDialog, AppInfo, UserInfo and
 * DeviceInfo via applyConfiguration, checks the database, and then posts platform initialisation
 * through ThreadUtil. A validation error, or an exception thrown by these steps inside run(),
 * reaches callback.onError and stops the sequence. onSuccess is called only from the posted
 * runnable, after initPlatforms. Because everything is written to shared static state, code that
 * runs later, such as request builders, reads the values stored here.
 */
package com.ixlefen.cooperate.adsdk.async.task.sub;

import android.content.Context;
import android.util.DisplayMetrics;

import com.ixlefen.cooperate.adsdk.CrashFacade;
import com.ixlefen.cooperate.adsdk.InitCallback;
import com.ixlefen.cooperate.adsdk.InitConfiguration;
import com.ixlefen.cooperate.adsdk.async.task.basic.AdTask;
import com.ixlefen.cooperate.adsdk.config.interf.IAppInfo;
import com.ixlefen.cooperate.adsdk.config.interf.IDeviceInfo;
import com.ixlefen.cooperate.adsdk.constant.DeviceInfo;
import com.ixlefen.cooperate.adsdk.core.AdManager;
import com.ixlefen.cooperate.adsdk.db.AdDBHandler;
import com.ixlefen.cooperate.adsdk.imageloader.AdImageloader;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.model.AdPlatformBean;
import com.ixlefen.cooperate.adsdk.protocal.Environment;
import com.ixlefen.cooperate.adsdk.sp.AdKVStorage;
import com.ixlefen.cooperate.adsdk.stat.AdStat;
import com.ixlefen.cooperate.adsdk.util.ActLifecycle;
import com.ixlefen.cooperate.adsdk.util.AdApplication;
import com.ixlefen.cooperate.adsdk.util.AdDialog;
import com.ixlefen.cooperate.adsdk.util.AdToast;
import com.ixlefen.cooperate.adsdk.util.AdWebBrowser;
import com.ixlefen.cooperate.adsdk.util.AppInfo;
import com.ixlefen.cooperate.adsdk.util.SdkUtil;
import com.ixlefen.cooperate.adsdk.util.SysDeviceUtils;
import com.ixlefen.cooperate.adsdk.util.ThreadUtil;
import com.ixlefen.cooperate.adsdk.util.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialization Task
 */
public class InitTask extends AdTask {

    /**
     * Passed to AdApplication.init and the configuration check; later steps use
     * AdApplication.getContext() instead.
     */
    private Context context;
    private InitConfiguration configuration;

    /**
     * May be null, in which case reportError and notifySuccess do nothing.
     */
    private InitCallback callback;

    public InitTask(Context context, InitConfiguration configuration, InitCallback callback) {
        this.context = context;
        this.configuration = configuration;
        this.callback = callback;
    }

    private void applyConfiguration(InitConfiguration cfg) {
        // Always overwritten, unlike the implementations below, which keep their current value
        // when the configuration supplies null.
        Environment.environment = cfg.getAdFlag();

        //  Log imp
        if (cfg.getLogImp() != null) {
            AdLog.setImp(cfg.getLogImp());
        }
        //  Dialog imp
        if (cfg.getDialogImp() != null) {
            AdDialog.setDialogImp(cfg.getDialogImp());
        }
        //  Imageloader imp
        if (cfg.getImageloaderImp() != null) {
            AdImageloader.setImageloaderImp(cfg.getImageloaderImp());
        }
        //  Toast imp
        if (cfg.getToastImp() != null) {
            AdToast.setToastImp(cfg.getToastImp());
        }
        //  WebBrowser imp
        if (cfg.getWebBrowserImp() != null) {
            AdWebBrowser.setBrowserImp(cfg.getWebBrowserImp());
        }
        // Stat imp
        if (cfg.getStatImp() != null) {
            AdStat.setStatImp(cfg.getStatImp());
        }
        // storage imp
        if (cfg.getStorageImp() != null) {
            AdKVStorage.setStorageImp(cfg.getStorageImp());
        }
        //  appInfo
        IAppInfo appInfo = cfg.getAppInfo();
        // When getAppInfo() returns null, every AppInfo field keeps its earlier value.
        if (appInfo != null) {
            //  App Info
            AppInfo.setTrialMode(appInfo.isTrialMode());
            AppInfo.setPrivacyConsent(appInfo.isPrivacyConsent());
            AppInfo.appId = appInfo.getAppId();
            AppInfo.debug = appInfo.isDebug();
            AppInfo.productId = appInfo.getProductId();
            AppInfo.platformId = appInfo.getPlatformId();
            AppInfo.appType = appInfo.getAppType();
            AppInfo.qimei = appInfo.getQimei();
            AppInfo.qimei36 = appInfo.getQimei36();
            AppInfo.oaid = appInfo.getOAID();
            AppInfo.guid = appInfo.getGuid();
            AppInfo.deviceId = appInfo.getDeviceId();
            AppInfo.channelId = appInfo.getChannelId();
            AppInfo.youngMode = appInfo.isYoungMode();
            AppInfo.canUsePhoneState = appInfo.canUsePhoneState();
            AppInfo.imei = appInfo.getImei();
            AppInfo.androidId = appInfo.getAndroidId();
            AppInfo.userAgent = appInfo.getUserAgent();

            AppInfo.setPersonalRecommendationConsent(appInfo.isPersonalRecommendationConsent());

            AdLog.info("YWAD.InitTask",
                    "OAID:" + AppInfo.oaid
                            + ",IMEI:" + AppInfo.imei
                            + ",QIMEI:" + AppInfo.qimei
                            + ",QIMEI_NEW:" + AppInfo.qimei36
                            + ",CHANNEL_ID:" + AppInfo.channelId
                            + ",YOUNG_MODE:" + AppInfo.youngMode
                            + ",TRIAL_MODE:" + AppInfo.trialMode
                            + ",PRIVACY_CONSENT:" + AppInfo.privacyConsent
                            + ",PERSONAL_RECOMMENDATION_CONSENT:" + AppInfo.personalRecommendationConsent
                            + ",CAN_USE_PHONE_STATE:" + AppInfo.canUsePhoneState
                            + ",ANDROID_ID:" + AppInfo.androidId
                            + ",USER_AGENT:" + AppInfo.userAgent);
        }

        //  user info
        UserInfo.setUserInfo(cfg.getUserInfo());
        AdLog.info("YWAD.InitTask", "loginType:" + UserInfo.getLoginType() + ",uin:" + UserInfo.getUin() + ",userLike:" + UserInfo.getUserLike().name());

        //  Location
        IDeviceInfo deviceInfo = cfg.getDeviceInfo();
        // The location is updated only when device info is supplied.
        if (deviceInfo != null) {
            DeviceInfo.location = deviceInfo.getLocation();
        }

        //  Device Info
        DisplayMetrics metrics = AdApplication.getContext().getResources().getDisplayMetrics();
        // Reads display metrics through AdApplication.getContext(), which relies on
        // AdApplication.init having run first in run().
        DeviceInfo.screenHeight = metrics.heightPixels;
        DeviceInfo.screenWidth = metrics.widthPixels;
        DeviceInfo.screenDensity = SysDeviceUtils.getStatusBarHeight(AdApplication.getContext());

        AdLog.info("YWAD.InitTask", "screenWidth:" + DeviceInfo.screenWidth + ",screenHeight:" + DeviceInfo.screenHeight + ",statusBarHeight:" + DeviceInfo.screenDensity);
    }

    /**
     * The fully qualified name is needed because a plain Error here would mean java.lang.Error.
     */
    private void reportError(com.ixlefen.cooperate.adsdk.model.Error error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void run() {

        try {
            // Must come first, because the crash tracker and applyConfiguration both read
            // AdApplication.getContext().
            AdApplication.init(context);

            ActLifecycle.getInstance().register();

            //  Collect the SDK package lists of all platforms for the crash tracker
            List<String> sdkPackageList = new ArrayList<>();
            // Platforms with null or empty package lists contribute nothing; two platforms with 2
            // and 0 packages give a 2-entry list. A null configuration throws here and ends in the
            // catch as error code 2.
            if (configuration.getPlatforms() != null) {
                for (AdPlatformBean platformBean : configuration.getPlatforms()) {
                    if (platformBean.getSDKPackageList() != null && platformBean.getSDKPackageList().size() > 0) {
                        sdkPackageList.addAll(platformBean.getSDKPackageList());
                    }
                }
            }
            // The tracker is set up before validation, so it is active even when the configuration
            // is rejected.
            CrashFacade.initCrashTracker(AdApplication.getContext(), sdkPackageList);

            //1. check configuration
            com.ixlefen.cooperate.adsdk.model.Error error = SdkUtil.checkInitConfiguration(context, configuration);
            // A non-null error stops init before any configuration is applied, and onSuccess never
            // fires.
            if (error != null) {
                reportError(error);
                return;
            }

            //2. apply configuration
            applyConfiguration(configuration);

            //3. check database
            AdDBHandler.getInstance().checkDbUpdate2();

            //4. Initialization of Third - Party Advertising Platform
            ThreadUtil.post(new Runnable() {
                @Override
                public void run() {
                    // onSuccess follows initPlatforms inside the posted runnable, so it is not
                    // invoked from run() itself.
                    AdManager.getInstance().initPlatforms(configuration.getPlatforms());
                    notifySuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from any step above, including the configuration check, becomes error
            // code 2 with the exception text appended.
            reportError(new com.ixlefen.cooperate.adsdk.model.Error(2, "Init Unknown Internal Errorexception:" + e.toString()));
        }
    }
}
