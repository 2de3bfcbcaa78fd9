package com.xx.reader.utils

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor

/**
 * The app's own package info (name, version), read through the privacy monitor's recorded call.
 */
object PackageManagerUtil {

    /** This app's package info; null when the package manager cannot answer. */
    @JvmStatic
    fun getPackageInfo(context: Context): PackageInfo? {
        return try {
            InstalledAppListMonitor.getPackageInfo(context.packageManager, context.packageName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            null
        }
    }
}
