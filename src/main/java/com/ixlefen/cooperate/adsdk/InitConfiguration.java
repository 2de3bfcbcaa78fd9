/*
 * Holds the implementations a host app gives the ad SDK: logging, dialogs, image loading, toasts,
 * web browsing, stats reporting, key-value storage, and user, device and app info. It also holds
 * the list of ad platforms and an int flag, each exposed through a getter. The fields have no
 * setters and the constructor is private, so values can be filled in only from inside this class
 * or its nested Builder. Getters return the stored references as they are, and any field left
 * unset reads as null, or 0 for adFlag.
 */
package com.ixlefen.cooperate.adsdk;

import com.ixlefen.cooperate.adsdk.config.interf.IAppInfo;
import com.ixlefen.cooperate.adsdk.config.interf.IDeviceInfo;
import com.ixlefen.cooperate.adsdk.config.interf.IUserInfo;
import com.ixlefen.cooperate.adsdk.imageloader.AdImageloader;
import com.ixlefen.cooperate.adsdk.log.AdLog;
import com.ixlefen.cooperate.adsdk.model.AdPlatformBean;
import com.ixlefen.cooperate.adsdk.sp.AdKVStorage;
import com.ixlefen.cooperate.adsdk.stat.AdStat;
import com.ixlefen.cooperate.adsdk.util.AdDialog;
import com.ixlefen.cooperate.adsdk.util.AdToast;
import com.ixlefen.cooperate.adsdk.util.AdWebBrowser;

import java.util.List;

public class InitConfiguration {

    //日志组件
    private AdLog.AdLogImp logImp;

    //获取app相关信息，一般由用户在接入sdk的app中实现接口
    private IAppInfo appInfo;

    //创建弹窗，一般由应用层实现接口
    private AdDialog.AdDialogImp dialogImp;

    //广告图片加载,一般由应用层实现接口
    private AdImageloader.AdImageloaderImp imageloaderImp;

    //弹吐司,一般由应用层实现接口
    private AdToast.AdToastImp toastImp;

    //浏览器,一般由应用层实现接口
    private AdWebBrowser.WebBrowserImp webBrowserImp;

    //上报组件,一般由应用层实现接口
    private AdStat.AdStatImp statImp;

    //存储组件,一般由应用层实现接口
    private AdKVStorage.StorageImp storageImp;

    //获取登录用户信息
    private IUserInfo userInfo;

    //设备等信息
    private IDeviceInfo deviceInfo;

    //广告平台配置
    private List<AdPlatformBean> platforms;

    private int adFlag;

    private InitConfiguration(){

    }

    public AdDialog.AdDialogImp getDialogImp() {
        return dialogImp;
    }

    public AdImageloader.AdImageloaderImp getImageloaderImp() {
        return imageloaderImp;
    }

    public AdLog.AdLogImp getLogImp() {
        return logImp;
    }

    /**
     * The list itself is returned, so changes a caller makes to it show up in this configuration.
     */
    public List<AdPlatformBean> getPlatforms() {
        return platforms;
    }

    public AdStat.AdStatImp getStatImp() {
        return statImp;
    }

    public AdToast.AdToastImp getToastImp() {
        return toastImp;
    }

    public IAppInfo getAppInfo() {
        return appInfo;
    }

    public IDeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public int getAdFlag() {
        return adFlag;
    }

    public AdKVStorage.StorageImp getStorageImp() {
        return storageImp;
    }

    public IUserInfo getUserInfo() {
        return userInfo;
    }

    public AdWebBrowser.WebBrowserImp getWebBrowserImp() {
        return webBrowserImp;
    }

    /**
     * Debug mode and log level live only here, defaulting to false and 1; InitConfiguration itself
     * has no field for either.
     */
    public static class Builder{

        /**
         * 设置debug模式
         */
        private boolean debuggable = false;

        /**
         * 设置打印日志等级
         */
        private int logLevel = 1;
    }
}
