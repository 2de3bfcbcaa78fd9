/*
 * Returns the app's version name from the package manager, caching it in a static field so later
 * calls skip the lookup, with a fixed string when the lookup throws.
 */
package com.xx.reader.appconfig;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor;

public class Version {
    public static volatile String cachedVersionName;
    public static String versionName;

    public static String getVersionName(Context context) {
        if (versionName == null) {
            try {
                PackageInfo pi = InstalledAppListMonitor.getPackageInfo(context.getPackageManager(), context.getPackageName(), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                // The fallback is cached too, so a failed lookup is not retried.
                versionName = "xxreader_2.3.15.888_android";
            } catch (Exception e) {
                e.printStackTrace();
                versionName = "xxreader_2.3.15.888_android";
            }
        }
        return versionName;
    }
}
