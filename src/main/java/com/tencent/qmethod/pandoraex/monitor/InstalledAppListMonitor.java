/*
 * Wraps two app-list reads, recording each under "applist" before the platform call runs. Because
 * recording comes first, a lookup that throws NameNotFoundException still leaves a record.
 */
package com.tencent.qmethod.pandoraex.monitor;

import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;
import android.content.pm.ApplicationInfo;

/** Reads of installed / running apps, recorded. */
public class InstalledAppListMonitor {
    /** The last installed-package lists a watched read returned; null until one is seen. */
    public static volatile List<PackageInfo> lastPackageInfoList;
    /**
     * Application-info counterpart of lastPackageInfoList; it is volatile, so a write on one
     * thread is seen by readers on another.
     */
    public static volatile List<ApplicationInfo> lastApplicationInfoList;

    public static PackageInfo getPackageInfo(PackageManager pm, String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        // The package name follows "#", so each package looked up gets its own detail string.
        ApiCallRecorder.record("applist", "getPackageInfo#" + packageName);
        return pm.getPackageInfo(packageName, flags);
    }

    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager manager) {
        ApiCallRecorder.record("applist", "getRunningAppProcesses");
        return manager.getRunningAppProcesses();
    }
}
