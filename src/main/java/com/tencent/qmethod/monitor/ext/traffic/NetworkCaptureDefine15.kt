/*
 * Collects the BSSID of each entry in NetworkMonitor's last Wi-Fi scan results into a set, and
 * returns an empty set when no results are stored.
 */
package com.tencent.qmethod.monitor.ext.traffic

import android.net.wifi.ScanResult
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine15 : () -> Set<String> {

    override fun invoke(): Set<String> {
        val networkCaptureDefine15BSSIDsList = mutableSetOf<String>()
        (NetworkMonitor.lastScanResults as Iterable<ScanResult>?)?.forEach {
            // Repeated BSSIDs across scan entries collapse into a single element.
            networkCaptureDefine15BSSIDsList.add(it.BSSID)
        }

        return networkCaptureDefine15BSSIDsList
    }
}
