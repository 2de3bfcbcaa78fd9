package com.tencent.qmethod.pandoraex.monitor;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.net.wifi.ScanResult;
import java.util.List;

/** Network state reads, recorded. */
public class NetworkMonitor {
    /** The last wifi scan results a watched read returned; null until one is seen. */
    public static volatile List<ScanResult> lastScanResults;

    public static NetworkInfo getActiveNetInfo(ConnectivityManager manager) {
        ApiCallRecorder.record("network", "getActiveNetworkInfo");
        return manager.getActiveNetworkInfo();
    }

    public static int getType(NetworkInfo info) {
        return info.getType();
    }

    /** Unknown (0) when the app may not read it. */
    @SuppressLint("MissingPermission")
    public static int getNetworkType(TelephonyManager manager) {
        ApiCallRecorder.record("network", "getNetworkType");
        try {
            return manager.getNetworkType();
        } catch (SecurityException e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }

    /** Null without the bluetooth permission or adapter. */
    @SuppressLint("MissingPermission")
    public static String getName(BluetoothAdapter adapter) {
        ApiCallRecorder.record("network", "bluetoothName");
        try {
            return adapter == null ? null : adapter.getName();
        } catch (SecurityException e) {
            return null;
        }
    }
}
