/*
 * Collects the non-system package names the host has already read into a fresh mutable set on each
 * call. The names come from InstalledAppListMonitor's last package and application info lists and
 * from NetworkCaptureHelper's recorded package set.
 */
package com.tencent.qmethod.monitor.ext.traffic

import android.content.pm.ApplicationInfo
import com.tencent.qmethod.pandoraex.api.PandoraEx
import com.tencent.qmethod.pandoraex.core.ext.netcap.NetworkCaptureHelper
import com.tencent.qmethod.pandoraex.monitor.InstalledAppListMonitor

/**
 * This class gets the installed app package set
 */
internal object AppInstallPackageSet : () -> Set<String> {

    override fun invoke(): Set<String> {
        val packageSet = mutableSetOf<String>()
        InstalledAppListMonitor.lastPackageInfoList?.forEach {
            // A package is kept only when the FLAG_SYSTEM bit is clear, and either monitor list
            // being null is skipped without error.
            if ((it.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                packageSet.add(it.packageName)
            }
        }
        InstalledAppListMonitor.lastApplicationInfoList?.forEach {
            if ((it.flags and ApplicationInfo.FLAG_SYSTEM) == 0) {
                packageSet.add(it.packageName)
            }
        }
        packageSet.addAll(NetworkCaptureHelper.sGetPackageInfoPkgSet)
        return packageSet.apply {
            // The host's own package and the empty string are removed last, so neither can appear
            // even if one of the sources added it.
            remove(PandoraEx.getPackageName())
            remove("")
        }
    }
}
