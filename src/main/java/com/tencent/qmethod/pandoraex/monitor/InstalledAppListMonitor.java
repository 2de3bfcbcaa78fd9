package com.tencent.qmethod.pandoraex.monitor;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

/** Reads of installed / running apps, recorded. */
public class InstalledAppListMonitor {
    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        ApiCallRecorder.record("applist", "getPackageInfo#" + packageName);
        return pm.getPackageInfo(packageName, flags);
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager manager) {
        ApiCallRecorder.record("applist", "getRunningAppProcesses");
        return manager.getRunningAppProcesses();
    }
}
