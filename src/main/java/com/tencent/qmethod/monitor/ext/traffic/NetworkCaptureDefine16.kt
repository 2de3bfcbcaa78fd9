/*
 * Collects the SSID of each entry in NetworkMonitor's last Wi-Fi scan results into a set, and
 * returns an empty set when no results are stored.
 */
package com.tencent.qmethod.monitor.ext.traffic

import android.net.wifi.ScanResult
import com.tencent.qmethod.pandoraex.monitor.NetworkMonitor

/**
 * This class holds the network capture definition
 */
internal object NetworkCaptureDefine16 : () -> Set<String> {

    override fun invoke(): Set<String> {
        val networkCaptureDefine16SSIDsList = mutableSetOf<String>()
        (NetworkMonitor.lastScanResults as Iterable<ScanResult>?)?.forEach {
            // Entries sharing one SSID add a single element, so three scan results with the same
            // name give a set of size one.
            networkCaptureDefine16SSIDsList.add(it.SSID)
        }

        return networkCaptureDefine16SSIDsList
    }
}
