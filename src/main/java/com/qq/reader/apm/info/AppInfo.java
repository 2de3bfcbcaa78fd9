/*
 * Static cache of app identity values. getPackageName, getVersionName and getAppLabel return the
 * stored value once it is non-empty. Otherwise they look it up through the Context and
 * PackageManager and store the result. channelId, buildVersion and appId are public fields that
 * this class never writes. isAppForeground delegates to AppLifecycleMonitor.
 */
package com.qq.reader.apm.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qq.reader.apm.lifecycle.AppLifecycleMonitor;
import com.qq.reader.apm.log.YAPMLog;

public class AppInfo {
    public static String channelId = "";

    public static String buildVersion = "";

    public static String appId = "";

    private static String appLabel = "";
    private static String packageName = "";
    private static String versionName = "";

    public static String getPackageName(Context context) {
        // An empty string means not cached yet, so the lookup repeats on each call until it yields
        // a non-empty value.
        if (!TextUtils.isEmpty(packageName)) {
            return packageName;
        }
        packageName = context.getPackageName();

        YAPMLog.debug("packagename",context.getPackageName());
        return packageName;
    }

    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(versionName)) {
            return versionName;
        }
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(context), 0);
            // versionName can be null. TextUtils.isEmpty treats null as empty, so a null result is
            // looked up again on the next call.
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the cached value is left unchanged and is returned.
            e.printStackTrace();
        }

        return versionName;
    }

    public static String getAppLabel(Context context) {
        if (!TextUtils.isEmpty(appLabel)) {
            return appLabel;
        }
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = packageManager.getApplicationInfo(getPackageName(context), 0);
            // loadLabel resolves the label resource or string from the manifest into plain text.
            appLabel = applicationInfo.loadLabel(packageManager).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appLabel;
    }

    public static boolean isAppForeground() {
        return AppLifecycleMonitor.getInstance().isForeground();
    }

}
