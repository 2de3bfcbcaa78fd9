/*
 * Reads device and process details for the SDK: whether apps are installed, the Android ID, the
 * status bar height and whether the code runs in the main process. Install checks go through the
 * monitor wrapper and store each result in a shared per-package cache, which later calls reuse
 * unless forceRefresh is set. isAnyAppInstalled builds on the single-package check and stops at
 * the first hit. The Android ID and main-process checks read from the application context held by
 * AdApplication.
 */
package com.ixlefen.cooperate.adsdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.qmethod.pandoraex.monitor.DeviceInfoMonitor;
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;
import com.ixlefen.cooperate.adsdk.log.AdLog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 获得操作系统和设备等相关信息
 */
public class SysDeviceUtils {

    /**
     * Maps a package name to its last install result and is shared across threads; this class only
     * writes entries, overwriting them on refresh, and never removes any.
     */
    public static Map<String, Boolean> installedCache = new ConcurrentHashMap<String, Boolean>();


    /**
     * @param forceRefresh 是否要强制每次执行都从系统读取结果。传入false的话可以使用缓存
     */
    public static boolean isAppInstalled(Context context, String appPackageName, boolean forceRefresh) {
        AdLog.info("YWAD.SysDeviceUtils", "checkAppInstalled pkgName:" + appPackageName);
        // A null or empty package name counts as installed and is neither looked up nor cached.
        if(appPackageName == null || appPackageName.isEmpty()) {
            return true;//若包名为空，不拦截
        }

        // With forceRefresh false, a cached false is also returned, so an app installed after the
        // first check still reads as missing until a forced refresh.
        if(!forceRefresh && installedCache.containsKey(appPackageName)){
            boolean inCache = installedCache.get(appPackageName);
            AdLog.info("YWAD.SysDeviceUtils", "用上一次检查的结果：" + inCache);
            return inCache;
        }

        PackageInfo packageInfo = null;
        try {
            // A lookup that throws is treated the same as a missing package, and false is cached.
            packageInfo = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), appPackageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            AdLog.info("YWAD.SysDeviceUtils", "checkAppInstalled pkgName，未安装");
            installedCache.put(appPackageName, false);
            return false;
        }
        AdLog.info("YWAD.SysDeviceUtils", "checkAppInstalled pkgName:" + "已安装");
        installedCache.put(appPackageName, true);
        return true;
    }


    public static boolean isAnyAppInstalled(Context context, String[] pkgNames, boolean forceRefresh) {

        // A null or empty list returns true, matching the empty-name rule of isAppInstalled.
        if(pkgNames == null || pkgNames.length < 1) {
            return true;
        }
        AdLog.info("YWAD.SysDeviceUtils", "checkAppListInstalled pkgNames:" + Arrays.toString(pkgNames));

        for(String pkg : pkgNames){
            // Stops at the first installed package, so later names are neither checked nor cached
            // on that call.
            if(isAppInstalled(context,pkg,forceRefresh)){
                return true;
            }
        }

        return false;
    }


    public static String getAndroidId() {
        // When this flag is off, the value stored in AppInfo is returned without reading the
        // system setting.
        if (!AppInfo.canReadAndroidId) {
            return AppInfo.androidId;
        }

        String androidId = null;
        try {
            androidId = DeviceInfoMonitor.getString(AdApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            AdLog.debug("YWAD.SysDeviceUtils", "provider getAndroidId = " + androidId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A second read through the system variant runs only when the first read failed or gave an
        // empty value; if both fail, the result can still be null or empty.
        if(TextUtils.isEmpty(androidId)){
            try {
                androidId = DeviceInfoMonitor.getStringSystem(AdApplication.getContext().getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                AdLog.debug("YWAD.SysDeviceUtils", "Settings getAndroidId = " + androidId);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        return androidId;
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        Resources res = context.getResources();
        int resourceId = res.getIdentifier("status_bar_height", "dimen",
                "android");
        // getIdentifier returns 0 when the resource does not exist, which leaves the height at 0.
        if (resourceId > 0) {
            statusBarHeight = res.getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight <= 0) {
            // When no positive height is found, 25 dp converted by AdDisplayUtils is used instead.
            statusBarHeight = AdDisplayUtils.dpToPx(context, 25.0F);
        }
        return statusBarHeight;
    }

    /**
     * 是否APP主进程
     */
    public static boolean isMainProcess(){
        try {
            String pkgName = AdApplication.getContext().getPackageName();
            String curProName = AdProcessUtil.getCurrentProcessName(AdApplication.getContext());
            // An empty process name, or any exception, is reported as not the main process.
            if (TextUtils.isEmpty(curProName)){
                return false;
            }
            // The main process is the one whose process name equals the package name; other
            // processes of the app have a suffix such as ":push".
            return pkgName.equals(curProName);
        } catch (Exception e) {
            return false;
        }
    }
}
