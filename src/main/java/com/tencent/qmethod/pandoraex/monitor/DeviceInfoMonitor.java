/*
 * Reads device identity values: the model, Secure and System settings, and the SIM serial. Each
 * read is logged through ApiCallRecorder before the platform's value is returned.
 */
package com.tencent.qmethod.pandoraex.monitor;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/** Device identity reads, recorded. */
public class DeviceInfoMonitor {
    public static String getModel() {
        // Build.MODEL is a constant field, so only the read is recorded and nothing is queried.
        ApiCallRecorder.record("device", "MODEL");
        return Build.MODEL;
    }

    public static String getString(ContentResolver resolver, String name) {
        ApiCallRecorder.record("device", "Secure#" + name);
        // The setting's name is added to the record, so each key is logged separately.
        return Settings.Secure.getString(resolver, name);
    }

    public static String getStringSystem(ContentResolver resolver, String name) {
        ApiCallRecorder.record("device", "System#" + name);
        return Settings.System.getString(resolver, name);
    }

    /** Null when the app may not read it (no READ_PHONE_STATE / privileged permission). */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSimSerialNumber(TelephonyManager manager) {
        ApiCallRecorder.record("device", "getSimSerialNumber");
        // Returns null instead of failing when no TelephonyManager is given or the platform
        // refuses the read with SecurityException; any other exception still propagates.
        try {
            return manager == null ? null : manager.getSimSerialNumber();
        } catch (SecurityException e) {
            return null;
        }
    }
}
